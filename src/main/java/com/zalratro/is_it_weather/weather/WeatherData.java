/*
 * Plain holder for one weather entry, either current or one forecast day, filled by the client's
 * parsing and by setConditionFlags. Current entries carry temp while forecast days carry tempDay
 * and the day parts, so which getters are meaningful depends on isCurrent. Condition codes are
 * kept in a list; they can be stored as a comma-joined string and read back with
 * setConditionCodeFromString. An entry counts as loaded only once datetime is non-zero.
 */
package com.zalratro.is_it_weather.weather;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One weather entry, current or forecast, as the weather service reports it and the database
 * caches it. Temperatures are in the units named by tempUnits.
 */
public class WeatherData {
    /**
     * The service's dt value as given. Zero means no answer was parsed, which isInitialized relies
     * on.
     */
    private long datetime;
    /**
     * True for entries from getCurrent, false for forecast days.
     */
    private boolean current;
    private long datetimeLoaded;
    /**
     * Narrowed to float from the doubles of the answer or of the asked point, which loses some
     * precision.
     */
    private float latitude;
    private float longitude;
    private long sunrise;
    private long sunset;
    private String city;
    /**
     * Filled only for current entries. Forecast days leave it at 0, so isItHot and isItCold
     * compare 0 for them.
     */
    private float temp;
    /**
     * The units string the client was asked for, copied as is. The numbers are whatever the
     * service returned in those units.
     */
    private String tempUnits;
    private float tempMin;
    private float tempMax;
    /**
     * Filled only for forecast days, together with tempNight, tempEve and tempMorn.
     */
    private float tempDay;
    private float tempNight;
    private float tempEve;
    private float tempMorn;
    private float humidity;
    private float atmosphericPressure;
    private float windSpeed;
    private float windGust;
    private float windDirection;
    private float cloudPct;
    /**
     * For current entries this is the service's "3h" value, for forecast days the day's plain
     * value; when absent it is 0.
     */
    private float rainVolume;
    private float snowVolume;
    /**
     * These text fields come from the first condition of the answer only.
     */
    private String mainDetail;
    private String description;
    private String icon;
    /**
     * Derived flags: parsing leaves them false, and setConditionFlags fills them from the codes.
     */
    private boolean raining;
    private boolean snowing;
    private boolean hurricane;
    /**
     * Final and never replaced; setConditionCodeFromString clears it in place.
     */
    private final List<Integer> conditionCodes = new ArrayList<Integer>();

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setDatetimeLoaded(long datetimeLoaded) {
        this.datetimeLoaded = datetimeLoaded;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public String getTempUnits() {
        return tempUnits;
    }

    public void setTempUnits(String tempUnits) {
        this.tempUnits = tempUnits;
    }

    public float getTempMin() {
        return tempMin;
    }

    public void setTempMin(float tempMin) {
        this.tempMin = tempMin;
    }

    public float getTempMax() {
        return tempMax;
    }

    public void setTempMax(float tempMax) {
        this.tempMax = tempMax;
    }

    public float getTempDay() {
        return tempDay;
    }

    public void setTempDay(float tempDay) {
        this.tempDay = tempDay;
    }

    public float getTempNight() {
        return tempNight;
    }

    public void setTempNight(float tempNight) {
        this.tempNight = tempNight;
    }

    public float getTempEve() {
        return tempEve;
    }

    public void setTempEve(float tempEve) {
        this.tempEve = tempEve;
    }

    public float getTempMorn() {
        return tempMorn;
    }

    public void setTempMorn(float tempMorn) {
        this.tempMorn = tempMorn;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public float getAtmosphericPressure() {
        return atmosphericPressure;
    }

    public void setAtmosphericPressure(float atmosphericPressure) {
        this.atmosphericPressure = atmosphericPressure;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public float getWindGust() {
        return windGust;
    }

    public void setWindGust(float windGust) {
        this.windGust = windGust;
    }

    public float getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(float windDirection) {
        this.windDirection = windDirection;
    }

    public float getCloudPct() {
        return cloudPct;
    }

    public void setCloudPct(float cloudPct) {
        this.cloudPct = cloudPct;
    }

    public float getRainVolume() {
        return rainVolume;
    }

    public void setRainVolume(float rainVolume) {
        this.rainVolume = rainVolume;
    }

    public float getSnowVolume() {
        return snowVolume;
    }

    public void setSnowVolume(float snowVolume) {
        this.snowVolume = snowVolume;
    }

    public String getMainDetail() {
        return mainDetail;
    }

    public void setMainDetail(String mainDetail) {
        this.mainDetail = mainDetail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isSnowing() {
        return snowing;
    }

    public void setSnowing(boolean snowing) {
        this.snowing = snowing;
    }

    public boolean isHurricane() {
        return hurricane;
    }

    public void setHurricane(boolean hurricane) {
        this.hurricane = hurricane;
    }

    /** True once the entry holds a service answer: every answer carries its time. */
    public boolean isInitialized() {
        return datetime != 0;
    }

    public boolean isItHot(Integer floor) {
        // The test is inclusive, so a temp of 30 with floor 30 is hot. The floor is unboxed, so a
        // null floor throws NullPointerException.
        return temp >= floor;
    }

    public boolean isItCold(Integer floor) {
        // Also inclusive, so with equal floors a temp exactly on the floor is both hot and cold.
        return temp <= floor;
    }

    public List<Integer> getConditionCodes() {
        // Returns the live list, so changes made by callers affect the entry.
        return conditionCodes;
    }

    public void addConditionCode(int code) {
        // Duplicates are kept, in the order they arrive.
        conditionCodes.add(code);
    }

    /** The codes joined with commas, e.g. "500,701". */
    public String getConditionCodesAsString() {
        return TextUtils.join(",", conditionCodes);
    }

    /** Reads the form getConditionCodesAsString writes; null or empty means no codes. */
    public void setConditionCodeFromString(String codes) {
        // Clears first, so the string replaces any earlier codes rather than adding to them.
        conditionCodes.clear();
        if (TextUtils.isEmpty(codes)) return;
        // Each part is trimmed, so "500, 701" reads like "500,701". split drops a trailing comma,
        // while an empty or non-numeric part in between throws NumberFormatException.
        for (String code : codes.split(",")) {
            conditionCodes.add(Integer.valueOf(code.trim()));
        }
    }
}
