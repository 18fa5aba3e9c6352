/*
 * Turns a place typed by the user into coordinates with the platform Geocoder. It writes the
 * location name, latitude and longitude to the default shared preferences and finishes with a
 * result code for the caller.
 */
package com.zalratro.is_it_weather.activities;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zalratro.is_it_weather.R;
import com.zalratro.is_it_weather.SettingsData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user type a place. A place that is found is saved with its coordinates and the result
 * is OK; a place that is not found cancels. A blank place goes back to the device position.
 */
public class LocationActivity extends TrackedActivity {

	private static final String TAG = "LocationActivity";

	private EditText txtLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		txtLocation = (EditText) findViewById(R.id.txt_location);
	}

	/**
	 * Takes a View so it can act as a click handler. It always finishes the activity: with OK when
	 * preferences were written or cleared, and with CANCELED otherwise.
	 */
	public void saveLocation(View view) {
		final String place = txtLocation.getText().toString().trim();
		final SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();

		// Whitespace-only input counts as blank because of the trim above.
		if (TextUtils.isEmpty(place)) {
			editor.remove(SettingsData.KEY_PREF_LOCATION)
					.remove(SettingsData.KEY_PREF_LAT)
					.remove(SettingsData.KEY_PREF_LONG).commit();
			setResult(RESULT_OK);
			finish();
			return;
		}

		int result = RESULT_CANCELED;
		try {
			// Only the best match is requested.
			List<Address> addresses = new Geocoder(this, Locale.getDefault())
					.getFromLocationName(place, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				// The saved name is the locality and country code, such as "Paris, FR"; without a
				// locality the typed text is kept.
				String name = place;
				if (null != address.getLocality()) {
					name = address.getLocality() + ", " + address.getCountryCode();
				}
				// commit writes synchronously, so the values are stored before finish hands back
				// the result.
				editor.putString(SettingsData.KEY_PREF_LOCATION, name)
						.putFloat(SettingsData.KEY_PREF_LAT, (float) address.getLatitude())
						.putFloat(SettingsData.KEY_PREF_LONG, (float) address.getLongitude())
						.commit();
				result = RESULT_OK;
			}
		} catch (IOException e) {
			// A geocoder failure leaves the result at CANCELED and the preferences untouched.
			Log.e(TAG, "IOException: geocoder may not be available");
		}
		setResult(result);
		finish();
	}

}
