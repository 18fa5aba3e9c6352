/*
 * Abstracts the weather provider so callers can check availability and then fetch current and
 * forecast WeatherData, with both fetches able to throw WeatherDataUnavailable.
 */
package com.zalratro.is_it_weather.weather;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface WeatherServiceClient {

    boolean isAvailable(Activity activity);
    WeatherData getCurrent(LatLng latlng, String units) throws WeatherDataUnavailable;
    ArrayList<WeatherData> getForecast(String days, String units, int datetimeOfCurrent) throws WeatherDataUnavailable;
    /**
     * Returns nothing, so any flags are set on the passed entry itself.
     */
    public void setConditionFlags(WeatherData entry);
    public Location getCurrentLocation(Context context, LocationClient locationProvider);
}
