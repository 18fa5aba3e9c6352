/*
 * Collects the shared preference key strings for location, units, latitude, longitude and current
 * location, so every reader and writer uses one spelling.
 */
package com.zalratro.is_it_weather;

public class SettingsData {

	/*Keys for the preferences we're using*/
	public static final String KEY_PREF_LOCATION = "pref_location";
	public static final String KEY_PREF_UNITS = "pref_units";
	public static final String KEY_PREF_LAT = "pref_location_lat";
	public static final String KEY_PREF_LONG = "pref_location_long";
	public static final String KEY_CURRENT_LOCATION = "current_location";
	
	

}
