/*
 * Fetches current weather and daily forecasts from the OpenWeatherMap HTTP API and turns the JSON
 * answers into WeatherData entries; it also reports network state and the device position to
 * callers. getCurrent stores the asked point in lastPoint before fetching, and both fetch and
 * getForecast read that field, so a forecast can only be asked after at least one getCurrent on
 * the same instance. fetch builds the query from lastPoint, the units and the key, and returns
 * null on 404. The two getters turn that null into an uninitialized entry or an empty list. Parse
 * and network failures are logged and rethrown as WeatherDataUnavailable, and condition flags are
 * derived later by setConditionFlags rather than during parsing.
 */
package com.zalratro.is_it_weather;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.zalratro.is_it_weather.weather.WeatherData;
import com.zalratro.is_it_weather.weather.WeatherDataUnavailable;
import com.zalratro.is_it_weather.weather.WeatherServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * WeatherServiceClient for OpenWeatherMap's current weather and daily forecast. The forecast is
 * asked for the point of the last current weather call.
 */
public class OpenWeatherMapClient implements WeatherServiceClient {
    private static final String TAG = "OpenWeatherMapClient";

    private final String baseUrl;
    private final String apiKey;
    /**
     * The point of the latest getCurrent call, and null until then. fetch and getForecast both
     * read it, so one instance serves one point at a time.
     */
    private LatLng lastPoint;

    public OpenWeatherMapClient(Resources res) {
        // Both values are read once here and reused for every request. The base URL is joined to
        // the path with nothing between them, so it needs its trailing separator for "weather" to
        // form a valid path.
        baseUrl = res.getString(R.string.owm_base_url);
        apiKey = res.getString(R.string.owm_api_key);
    }

    @Override
    public boolean isAvailable(Activity activity) {
        // With no active network, getActiveNetworkInfo gives null, which the check below turns
        // into false.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public WeatherData getCurrent(LatLng latlng, String units) throws WeatherDataUnavailable {
        // Stored before fetch because fetch builds its URL from lastPoint, not from the argument.
        lastPoint = latlng;
        WeatherData entry = new WeatherData();
        try {
            JSONObject json = fetch("weather", "", units);
            // On a 404 the entry keeps datetime 0, so isInitialized is false and the caller sees
            // no data rather than an exception.
            if (json == null) return entry;
            // The get calls mark fields the answer must hold: a missing one throws JSONException,
            // which ends in WeatherDataUnavailable. The opt calls below fall back to 0 or an empty
            // string instead.
            JSONObject coord = json.getJSONObject("coord");
            JSONObject sys = json.getJSONObject("sys");
            JSONObject main = json.getJSONObject("main");
            JSONObject wind = json.getJSONObject("wind");
            // Rain and snow objects may be absent; their volumes then stay at the entry's default
            // of 0.
            JSONObject rain = json.optJSONObject("rain");
            JSONObject snow = json.optJSONObject("snow");
            entry.setCurrent(true);
            entry.setTempUnits(units);
            entry.setDatetime(json.getLong("dt"));
            // Coordinates come from the answer, not from the asked point, and are narrowed to
            // float.
            entry.setLatitude((float) coord.getDouble("lat"));
            entry.setLongitude((float) coord.getDouble("lon"));
            entry.setSunrise(sys.optLong("sunrise"));
            entry.setSunset(sys.optLong("sunset"));
            entry.setCity(json.optString("name"));
            entry.setTemp((float) main.getDouble("temp"));
            entry.setTempMin((float) main.optDouble("temp_min", 0));
            entry.setTempMax((float) main.optDouble("temp_max", 0));
            entry.setHumidity((float) main.optDouble("humidity", 0));
            entry.setAtmosphericPressure((float) main.optDouble("pressure", 0));
            entry.setWindSpeed((float) wind.optDouble("speed", 0));
            entry.setWindGust((float) wind.optDouble("gust", 0));
            entry.setWindDirection((float) wind.optDouble("deg", 0));
            entry.setCloudPct((float) json.getJSONObject("clouds").optDouble("all", 0));
            if (rain != null) entry.setRainVolume((float) rain.optDouble("3h", 0));
            if (snow != null) entry.setSnowVolume((float) snow.optDouble("3h", 0));
            // Appends the condition codes and takes the text fields from the first condition.
            // Raining, snowing and hurricane stay false until setConditionFlags runs.
            readConditions(json, entry);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Current weather unavailable: " + e);
            throw new WeatherDataUnavailable();
        }
        return entry;
    }

    @Override
    public ArrayList<WeatherData> getForecast(String days, String units, int datetimeOfCurrent) throws WeatherDataUnavailable {
        // Without a prior getCurrent there is no point to ask for, so this fails before any
        // request is made.
        if (lastPoint == null) throw new WeatherDataUnavailable();
        ArrayList<WeatherData> forecast = new ArrayList<WeatherData>();
        try {
            // days goes to the service unchanged as the cnt parameter, so "3" asks for three daily
            // entries.
            JSONObject json = fetch("forecast/daily", "&cnt=" + days, units);
            if (json == null) return forecast;
            String city = json.getJSONObject("city").optString("name");
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject day = list.getJSONObject(i);
                // Drops days at or before the current entry's time, so the forecast does not
                // repeat it. With datetimeOfCurrent 0 every day is kept, and the int is widened to
                // long for the comparison.
                if (day.getLong("dt") <= datetimeOfCurrent) continue;
                JSONObject temp = day.getJSONObject("temp");
                WeatherData entry = new WeatherData();
                entry.setCurrent(false);
                entry.setTempUnits(units);
                entry.setDatetime(day.getLong("dt"));
                // Days get the asked point as their coordinates, and every day shares the city
                // name taken from the answer's city object.
                entry.setLatitude((float) lastPoint.latitude);
                entry.setLongitude((float) lastPoint.longitude);
                entry.setCity(city);
                // Forecast entries fill tempDay and the day parts, not temp, which stays 0 for
                // them.
                entry.setTempDay((float) temp.getDouble("day"));
                entry.setTempMin((float) temp.optDouble("min", 0));
                entry.setTempMax((float) temp.optDouble("max", 0));
                entry.setTempNight((float) temp.optDouble("night", 0));
                entry.setTempEve((float) temp.optDouble("eve", 0));
                entry.setTempMorn((float) temp.optDouble("morn", 0));
                entry.setAtmosphericPressure((float) day.optDouble("pressure", 0));
                entry.setHumidity((float) day.optDouble("humidity", 0));
                entry.setWindSpeed((float) day.optDouble("speed", 0));
                entry.setWindDirection((float) day.optDouble("deg", 0));
                entry.setCloudPct((float) day.optDouble("clouds", 0));
                // Here rain and snow are plain numbers on the day, unlike the "3h" objects in the
                // current answer.
                entry.setRainVolume((float) day.optDouble("rain", 0));
                entry.setSnowVolume((float) day.optDouble("snow", 0));
                readConditions(day, entry);
                forecast.add(entry);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Forecast unavailable: " + e);
            throw new WeatherDataUnavailable();
        }
        return forecast;
    }

    /** Sets the flags from the service's condition codes; a null entry is left alone. */
    @Override
    public void setConditionFlags(WeatherData entry) {
        if (entry == null) return;
        boolean raining = false, snowing = false, hurricane = false;
        for (int code : entry.getConditionCodes()) {
            // Integer division keeps the hundreds: 511 / 100 = 5, so 511 sets raining, while 611
            // gives 6 and sets snowing.
            int group = code / 100;
            // 2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow
            raining |= group == 2 || group == 3 || group == 5;
            snowing |= group == 6;
            // These two codes are matched exactly, whatever their group.
            hurricane |= code == 902 || code == 962;
        }
        // Each flag is overwritten, so a later call replaces the earlier result. An entry with no
        // codes gets all three set to false.
        entry.setRaining(raining);
        entry.setSnowing(snowing);
        entry.setHurricane(hurricane);
    }

    @Override
    public Location getCurrentLocation(Context context, LocationClient locationProvider) {
        // A connected location client is preferred, and its last location is returned without the
        // fallback below, even when that is null.
        if (locationProvider != null && locationProvider.isConnected()) {
            return locationProvider.getLastLocation();
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Otherwise every provider's last known fix is compared by time and the newest wins; with
        // no fix anywhere the result is null. For example, a network fix at time 100 and a gps fix
        // at time 200 give the gps fix.
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void readConditions(JSONObject json, WeatherData entry) throws JSONException {
        // A missing weather array leaves the entry with no codes or text. A present array must
        // hold an integer id in every element.
        JSONArray weather = json.optJSONArray("weather");
        if (weather == null) return;
        for (int i = 0; i < weather.length(); i++) {
            JSONObject condition = weather.getJSONObject(i);
            entry.addConditionCode(condition.getInt("id"));
            // Only the first condition supplies main, description and icon, while every id is
            // appended. For example, ids 800 then 701 give codes "800,701" and the first
            // condition's text.
            if (i == 0) {
                entry.setMainDetail(condition.optString("main"));
                entry.setDescription(condition.optString("description"));
                entry.setIcon(condition.optString("icon"));
            }
        }
    }

    /** The service's answer at the last point, or null when it has no data for that point. */
    private JSONObject fetch(String path, String extra, String units) throws IOException, JSONException {
        // Coordinates are appended as Java renders doubles, while units and key are URL-encoded.
        // extra is appended verbatim, so it must carry its own leading '&', as "&cnt=" does.
        URL url = new URL(baseUrl + path + "?lat=" + lastPoint.latitude + "&lon=" + lastPoint.longitude + extra
                + "&units=" + URLEncoder.encode(units, "UTF-8") + "&APPID=" + URLEncoder.encode(apiKey, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int status = connection.getResponseCode();
            // 404 is the only non-OK status that is not an error; the callers read null as no
            // data.
            if (status == HttpURLConnection.HTTP_NOT_FOUND) return null;
            // Any other status, such as 500, becomes an IOException, which the callers turn into
            // WeatherDataUnavailable.
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in chunks of up to 4096 bytes until end of stream, so the whole body is
            // collected before parsing.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 and must be a JSON object, otherwise JSONException is
            // thrown.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on every path, including the null return and thrown errors.
            connection.disconnect();
        }
    }
}
