/*
 * Main screen activity that gives IIWABaseActivity its status type string and layout.
 */
package com.zalratro.is_it_weather.activities;

import android.os.Bundle;

import com.zalratro.is_it_weather.R;

/**
 * The main screen without ads. This build's question comes from the status_type string.
 */
public class Main extends IIWABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the base's onCreate finds them.
		setStatusType(getString(R.string.status_type));
		setActivityLayoutId(R.layout.activity_main);
		super.onCreate(savedInstanceState);
	}

}
