/*
 * Fixed set of weather status categories, including ALL, as enum constants.
 */
package com.zalratro.is_it_weather.weather;

public enum StatusType {
    ALL, HOT, COLD, RAIN, SNOW, HURRICANE;
}
