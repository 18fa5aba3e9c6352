/*
 * Checked exception with no fields of its own, declared by the fetch methods of
 * WeatherServiceClient.
 */
package com.zalratro.is_it_weather.weather;

public class WeatherDataUnavailable extends Exception {

    private static final long serialVersionUID = 4471101137608310634L;
}
