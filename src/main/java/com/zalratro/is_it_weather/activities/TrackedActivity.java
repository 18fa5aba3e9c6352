/*
 * Base activity that reports its start, its stop and its subclasses' events to the app's
 * GoogleAnalytics helper.
 */
package com.zalratro.is_it_weather.activities;

import android.support.v4.app.FragmentActivity;

import com.zalratro.is_it_weather.utility.GoogleAnalytics;

/**
 * Base activity that reports its start and stop, and the events of its subclasses, to analytics.
 */
public class TrackedActivity extends FragmentActivity {

	protected void trackEvent(String category, String action) {
		// The short form sends a null label.
		trackEvent(category, action, null);
	}

	protected void trackEvent(String category, String action, String label) {
		// The final null argument is passed for every event.
		GoogleAnalytics.trackEvent(this, category, action, label, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reported after the framework's onStart; the stop is likewise reported after onStop.
		GoogleAnalytics.trackStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.trackStop(this);
	}

}
