/*
 * Exposes the app's MAPS_RECEIVE permission name as a string constant that code can reference.
 */
package com.zalratro.is_it_weather;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.zalratro.is_it_weather.permission.MAPS_RECEIVE";
  }
}
