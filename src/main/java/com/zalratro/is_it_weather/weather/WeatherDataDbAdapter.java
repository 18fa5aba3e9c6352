/*
 * Stores weather readings in one SQLite table and reads them back as WeatherData objects. A caller
 * constructs the adapter with a Context, calls open() before any query, insert or clear, and
 * close() when done; mDbHelper and mDb stay null until open. createEntry flattens a WeatherData
 * into one row stamped with the load time and inflateEntry rebuilds it, while the current flag
 * splits rows into the latest current reading and the forecast list. Any version change drops and
 * recreates the table, and clear reuses that path.
 */
package com.zalratro.is_it_weather.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;

public class WeatherDataDbAdapter {

    /**
     * Column names, public so code outside can refer to the same keys used in the schema and
     * cursors.
     */
    public static final String KEY_ROWID = "_id";
    /**
     * Stored as 1 or 0 to mark a current reading versus a forecast row.
     */
    public static final String KEY_CURRENT = "current";
    public static final String KEY_DATETIME = "dt";
    /**
     * Filled from the device clock at insert time and used to order both queries.
     */
    public static final String KEY_DATETIME_LOADED = "dt_loaded";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LONG = "long";
    public static final String KEY_SUNRISE = "sunrise";
    public static final String KEY_SUNSET = "sunset";
    public static final String KEY_CITY = "name";
    public static final String KEY_TEMP = "temp";
    public static final String KEY_UNITS = "units";
    public static final String KEY_TEMP_MIN = "temp_min";
    public static final String KEY_TEMP_MAX = "temp_max";
    public static final String KEY_TEMP_DAY = "temp_day";
    public static final String KEY_TEMP_NIGHT = "temp_night";
    public static final String KEY_TEMP_EVE = "temp_eve";
    public static final String KEY_TEMP_MORN = "temp_morn";
    public static final String KEY_HUMIDITY = "humidity";
    public static final String KEY_PRESSURE = "hpa";
    public static final String KEY_WIND_SPEED = "wind_speed";
    public static final String KEY_WIND_GUST = "wind_gust";
    public static final String KEY_WIND_DEG = "wind_deg";
    public static final String KEY_CLOUD_PCT = "cloud";
    public static final String KEY_RAIN_VOL = "rain";
    public static final String KEY_SNOW_VOL = "snow";
    public static final String KEY_CODES = "condition_codes";
    public static final String KEY_MAIN = "main";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ICON = "icon";

    private static final String TAG = "WeatherDbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_NAME = "weather_data";
    private static final String DATABASE_TABLE = "entries";
    /**
     * Raising this makes onUpgrade run on the next open, which deletes every stored row.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Rain and snow columns are declared TEXT and condition codes hold the string from
     * getConditionCodesAsString; inflateEntry reads rain and snow back with getFloat.
     */
    private static final String DATABASE_CREATE =
            "create table "+DATABASE_TABLE+" (" +
                    KEY_ROWID+" INTEGER primary key autoincrement, "+
                    KEY_DATETIME+" INTEGER, "+
                    KEY_DATETIME_LOADED+" INTEGER, "+
                    KEY_CURRENT+" INTEGER, "+
                    KEY_LAT+" REAL, "+
                    KEY_LONG+" REAL, "+
                    KEY_SUNRISE+" INTEGER, "+
                    KEY_SUNSET+" INTEGER, "+
                    KEY_CITY+" TEXT, "+
                    KEY_TEMP+" REAL, "+
                    KEY_UNITS+" TEXT, "+
                    KEY_TEMP_MIN+" REAL, "+
                    KEY_TEMP_MAX+" REAL, "+
                    KEY_TEMP_DAY+" REAL, "+
                    KEY_TEMP_NIGHT+" REAL, "+
                    KEY_TEMP_EVE+" REAL, "+
                    KEY_TEMP_MORN+" REAL, "+
                    KEY_HUMIDITY+" REAL, "+
                    KEY_PRESSURE+" REAL, "+
                    KEY_WIND_SPEED+" REAL, "+
                    KEY_WIND_GUST+" REAL, "+
                    KEY_WIND_DEG+" REAL, "+
                    KEY_CLOUD_PCT+" REAL, "+
                    KEY_RAIN_VOL+" TEXT, "+
                    KEY_SNOW_VOL+" TEXT, "+
                    KEY_CODES+" STRING, "+
                    KEY_MAIN+" TEXT, "+
                    KEY_DESCRIPTION+" TEXT, "+
                    KEY_ICON+" TEXT"+
            ");";

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet.
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version "+oldVersion+" to "+newVersion+
                    ", which will destroy all old data");
            // Drops then recreates, so every row is lost rather than migrated.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
            onCreate(db);
        }
    }

    public WeatherDataDbAdapter(Context ctx) {
        mCtx = ctx;
    }

    public WeatherDataDbAdapter open() throws SQLException {
        // Builds an absolute path from the data directory and package name; for example a data
        // directory of /data gives /data/data/<package>/databases/weather_data.
        String db_name = Environment.getDataDirectory()+"/data/"+mCtx.getPackageName()+"/databases/"+DATABASE_NAME;
        mDbHelper = new DatabaseHelper(mCtx, db_name, null, DATABASE_VERSION);
        // Opening for writing creates or upgrades the schema on first call and may throw
        // SQLException.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes mDb, so open() must be called again before further use.
        mDbHelper.close();
    }

    //delete ALL data
    public void clear() {
        // Calling onUpgrade with equal versions reuses its drop-and-recreate path to empty the
        // table; requires open() to have run so mDb is set.
        mDbHelper.onUpgrade(mDb, DATABASE_VERSION, DATABASE_VERSION);
    }

    //get current
    public WeatherData getCurrentEntry() {
        WeatherData entry = null;

        // Takes only the most recently loaded current row; older current rows stay in the table
        // but are ignored. Returns null when none exist.
        String selectQuery = "SELECT * FROM "+DATABASE_TABLE+" WHERE "+KEY_CURRENT+" = 1 "+
                                "ORDER BY "+KEY_DATETIME_LOADED+" DESC LIMIT 1";
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) entry = inflateEntry(cursor);
        cursor.close();
        return entry;
    }

    //get forecasts
    public ArrayList<WeatherData> getForecastEntries() {
        ArrayList<WeatherData> forecast = new ArrayList<WeatherData>();

        // All forecast rows, newest load first; the result is an empty list, never null, when
        // there are none.
        String selectQuery = "SELECT * FROM "+DATABASE_TABLE+" WHERE "+KEY_CURRENT+" = 0 "+
                                "ORDER BY "+KEY_DATETIME_LOADED+" DESC";
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        // moveToFirst is false on an empty cursor, which skips the do-while that would otherwise
        // read a missing row.
        if (cursor.moveToFirst()) {
            do {
                forecast.add(inflateEntry(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return forecast;
    }

    //create
    public long createEntry(WeatherData entry) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DATETIME, entry.getDatetime());
        initialValues.put(KEY_CURRENT, (entry.isCurrent() ? 1 : 0));
        // The load time comes from the device clock, not from the entry, so any value the entry
        // carries is replaced.
        initialValues.put(KEY_DATETIME_LOADED, System.currentTimeMillis());
        initialValues.put(KEY_LAT, entry.getLatitude());
        initialValues.put(KEY_LONG, entry.getLongitude());
        initialValues.put(KEY_SUNRISE, entry.getSunrise());
        initialValues.put(KEY_SUNSET, entry.getSunset());
        initialValues.put(KEY_CITY, entry.getCity());
        initialValues.put(KEY_TEMP, entry.getTemp());
        initialValues.put(KEY_UNITS, entry.getTempUnits());
        initialValues.put(KEY_TEMP_MIN, entry.getTempMin());
        initialValues.put(KEY_TEMP_MAX, entry.getTempMax());
        initialValues.put(KEY_TEMP_DAY, entry.getTempDay());
        initialValues.put(KEY_TEMP_NIGHT, entry.getTempNight());
        initialValues.put(KEY_TEMP_EVE, entry.getTempEve());
        initialValues.put(KEY_TEMP_MORN, entry.getTempMorn());
        initialValues.put(KEY_HUMIDITY, entry.getHumidity());
        initialValues.put(KEY_PRESSURE, entry.getAtmosphericPressure());
        initialValues.put(KEY_WIND_SPEED, entry.getWindSpeed());
        initialValues.put(KEY_WIND_GUST, entry.getWindGust());
        initialValues.put(KEY_WIND_DEG, entry.getWindDirection());
        initialValues.put(KEY_CLOUD_PCT, entry.getCloudPct());
        initialValues.put(KEY_RAIN_VOL, entry.getRainVolume());
        initialValues.put(KEY_SNOW_VOL, entry.getSnowVolume());
        initialValues.put(KEY_CODES, entry.getConditionCodesAsString());
        initialValues.put(KEY_MAIN, entry.getMainDetail());
        initialValues.put(KEY_DESCRIPTION, entry.getDescription());
        initialValues.put(KEY_ICON, entry.getIcon());

        // Returns the new row id, or -1 if the insert fails.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Reads the cursor's current row by column name, so column order does not matter but the query
     * must select every column read here.
     */
    private WeatherData inflateEntry(Cursor cursor) {
        WeatherData entry = new WeatherData();
        entry.setDatetime(cursor.getLong(cursor.getColumnIndex(KEY_DATETIME)));
        // Any stored value other than 1 is read back as not current.
        entry.setCurrent((cursor.getLong(cursor.getColumnIndex(KEY_CURRENT)) == 1));
        entry.setDatetimeLoaded(cursor.getLong(cursor.getColumnIndex(KEY_DATETIME_LOADED)));
        // Coordinates are stored as REAL but read with getFloat, so they come back at float
        // precision.
        entry.setLatitude(cursor.getFloat(cursor.getColumnIndex(KEY_LAT)));
        entry.setLongitude(cursor.getFloat(cursor.getColumnIndex(KEY_LONG)));
        entry.setSunrise(cursor.getLong(cursor.getColumnIndex(KEY_SUNRISE)));
        entry.setSunset(cursor.getLong(cursor.getColumnIndex(KEY_SUNSET)));
        entry.setTemp(cursor.getFloat(cursor.getColumnIndex(KEY_TEMP)));
        entry.setTempUnits(cursor.getString(cursor.getColumnIndex(KEY_UNITS)));
        entry.setTempMin(cursor.getFloat(cursor.getColumnIndex(KEY_TEMP_MIN)));
        entry.setTempMax(cursor.getFloat(cursor.getColumnIndex(KEY_TEMP_MAX)));
        entry.setTempDay(cursor.getFloat(cursor.getColumnIndex(KEY_TEMP_DAY)));
        entry.setTempNight(cursor.getFloat(cursor.getColumnIndex(KEY_TEMP_NIGHT)));
        entry.setTempEve(cursor.getFloat(cursor.getColumnIndex(KEY_TEMP_EVE)));
        entry.setTempMorn(cursor.getFloat(cursor.getColumnIndex(KEY_TEMP_MORN)));
        entry.setHumidity(cursor.getFloat(cursor.getColumnIndex(KEY_HUMIDITY)));
        entry.setAtmosphericPressure(cursor.getFloat(cursor.getColumnIndex(KEY_PRESSURE)));
        entry.setWindSpeed(cursor.getFloat(cursor.getColumnIndex(KEY_WIND_SPEED)));
        entry.setWindGust(cursor.getFloat(cursor.getColumnIndex(KEY_WIND_GUST)));
        entry.setWindDirection(cursor.getFloat(cursor.getColumnIndex(KEY_WIND_DEG)));
        entry.setCloudPct(cursor.getFloat(cursor.getColumnIndex(KEY_CLOUD_PCT)));
        entry.setRainVolume(cursor.getFloat(cursor.getColumnIndex(KEY_RAIN_VOL)));
        entry.setSnowVolume(cursor.getFloat(cursor.getColumnIndex(KEY_SNOW_VOL)));
        // Condition codes are rebuilt from the string form written by createEntry.
        entry.setConditionCodeFromString(cursor.getString(cursor.getColumnIndex(KEY_CODES)));
        entry.setMainDetail(cursor.getString(cursor.getColumnIndex(KEY_MAIN)));
        entry.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
        entry.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
        return entry;
    }
}
