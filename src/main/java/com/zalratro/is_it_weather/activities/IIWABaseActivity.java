/*
 * Base screen that answers yes or no for one weather condition (hot, cold, rain, snow or
 * hurricane) at the user's place and shows the answer with a longer sentence, the place name and
 * the local time. onCreate loads the temperature thresholds, sets the layout, builds the
 * OpenWeatherMap client and the DB adapter, then either connects the location client, whose
 * callbacks call getData, or calls getData at once. getData runs GetWeather, which clears the DB,
 * resolves coordinates and a place name, fetches and stores the reading, then reads it back and
 * draws it. A subclass must set the layout id before this onCreate runs and a status type before
 * results are drawn.
 */
package com.zalratro.is_it_weather.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.zalratro.is_it_weather.OpenWeatherMapClient;
import com.zalratro.is_it_weather.R;
import com.zalratro.is_it_weather.crosspromo.IIWPackageData;
import com.zalratro.is_it_weather.weather.StatusType;
import com.zalratro.is_it_weather.weather.WeatherData;
import com.zalratro.is_it_weather.weather.WeatherDataDbAdapter;
import com.zalratro.is_it_weather.weather.WeatherServiceClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The Is It Weather Base Activity
 * 
 * Weather data is fetched through the WeatherServiceClient abstraction so
 * that subclasses don't deal with a specific weather service.
 *
 */
public class IIWABaseActivity extends TrackedActivity implements 
	SharedPreferences.OnSharedPreferenceChangeListener, 
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener
{
	private static final String TAG = "IIWABaseActivity";
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	protected static final int RESULT_LOCATION = 1;
	protected static final int RESULT_CROSS_PROMO = 2;

	/**
	 * Threshold floors read from integer resources in onCreate; the C or F pair is picked by the
	 * reading's units.
	 */
	protected Integer hotThresholdF;
	protected Integer hotThresholdC;
	protected Integer coldThresholdF;
	protected Integer coldThresholdC;

	protected LocationClient mLocationClient;
	protected WeatherDataDbAdapter db;
	protected WeatherServiceClient weatherService;
	/**
	 * Device fix from the location client; it is looked up only while null, so a later connection
	 * callback keeps the first fix.
	 */
	protected Location current_location;
	/**
	 * Last reading read back from the DB in GetWeather.onPostExecute; itsHot and itsCold read its
	 * units.
	 */
	protected WeatherData current;
	protected String current_status, current_description, current_time;

	private StatusType statusType;
	/**
	 * Layout passed to setContentView in onCreate, so it must be set before then or the view
	 * lookups in initializeUI have no views to find.
	 */
	protected int activityLayoutId;

	// menu elements
	protected static final int MENU_REFRESH = Menu.FIRST;
	protected static final int MENU_CROSS_PROMOTE = Menu.FIRST + 1;

	// UI elements
	ProgressBar progressBar;
	Button btnlocationSetting;
	TextView txtStatus, txtStatusLong, txtLocationTime, txtError;

	// cross promo
	private IIWPackageData iiwPackageData;
	/**
	 * Stays null until onCreateOptionsMenu runs; refreshMenu skips a null menu, so onStart and
	 * onResume may call it early.
	 */
	private Menu mOptionsMenu;
	/**
	 * A result code from the cross-promotion screen, not a request code, even though it has the
	 * same value as RESULT_CROSS_PROMO.
	 */
	static final int CROSS_PROMOTE_LINK_CLICK = 2;

	public int getActivityLayoutId() {
		return activityLayoutId;
	}

	public void setActivityLayoutId(int activityLayoutId) {
		this.activityLayoutId = activityLayoutId;
	}

	public StatusType getStatusType() {
		return statusType;
	}

	/**
	 * valueOf is case sensitive, so "RAIN" gives RAIN while "rain", any unknown name or null falls
	 * back to ALL.
	 */
	public void setStatusType(String statusTypeString) {
		try {
			this.statusType = StatusType.valueOf(statusTypeString);
		} catch (IllegalArgumentException | NullPointerException e) {
			// if there is no string to match just do all
			this.statusType = StatusType.ALL;
		}
	}

	public void setStatusType(StatusType statusType) {
		this.statusType = statusType;
	}

	/**
	 * Uses the Celsius floor when the units of the current field are "metric" and the Fahrenheit
	 * floor for any other units.
	 */
	protected boolean itsHot(WeatherData current) {
		Integer hot = this.hotThresholdF;
		if (this.current.getTempUnits().equals("metric")) {
			hot = this.hotThresholdC;
		}

		return current.isItHot(hot);
	}

	protected boolean itsCold(WeatherData current) {
		Integer cold = this.coldThresholdF;
		if (this.current.getTempUnits().equals("metric")) {
			cold = this.coldThresholdC;
		}

		return current.isItCold(cold);
	}

	/**
	 * Any status type without a case here, such as ALL, leaves the state false, so getStatus shows
	 * the "no" string for it.
	 */
	private boolean getStatusState(WeatherData current) {
		boolean statusState = false;
		switch (statusType) {
		case HOT:
			statusState = itsHot(current);
			break;
		case COLD:
			statusState = itsCold(current);
			break;
		case RAIN:
			statusState = current.isRaining();
			break;
		case SNOW:
			statusState = current.isSnowing();
			break;
		case HURRICANE:
			statusState = current.isHurricane();
			break;
		}
		return statusState;
	}

	protected String getStatus(WeatherData current) {
		boolean statusState = getStatusState(current);
		int stringId = statusState ? R.string.yes : R.string.no;
		return getResources().getString(stringId);
	}

	/**
	 * Types without a case keep the plain "no" string; otherwise the state picks the yes or no
	 * sentence for that condition.
	 */
	protected String getStatusLong(WeatherData current) {
		boolean statusState = getStatusState(current);
		int stateId = R.string.no;

		switch (statusType) {
		case HOT:
			stateId = (statusState ? R.string.yes_hot : R.string.no_hot);
			break;
		case COLD:
			stateId = (statusState ? R.string.yes_cold : R.string.no_cold);
			break;
		case RAIN:
			stateId = (statusState ? R.string.yes_raining : R.string.no_raining);
			break;
		case SNOW:
			stateId = (statusState ? R.string.yes_snowing : R.string.no_snowing);
			break;
		case HURRICANE:
			stateId = (statusState ? R.string.yes_hurricane : R.string.no_hurricane);
			break;
		}

		return getResources().getString(stateId);
	}

	/**
	 * No values pass between steps: doInBackground always returns null, and the reading reaches
	 * onPostExecute through the DB.
	 */
	public class GetWeather extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			hideAll();

			super.onPreExecute();

			// clear out DB
			db.open();
			// Clearing first means any entry read back in onPostExecute was written during this
			// run, not left over from an earlier lookup.
			db.clear();
			db.close();

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			/*
			 * Find location info: use the saved location if there is one,
			 * else the current location, else the default lat/long.
			 */

			Float lat = null, lng = null;
			String location = null;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(IIWABaseActivity.this);
			Resources res = getResources();
			String default_units = res.getString(R.string.default_units);

			// A missing preference reads as 0, so 0 is the "unset" marker below.
			lat = Float.valueOf(prefs.getFloat("pref_location_lat", 0));
			lng = Float.valueOf(prefs.getFloat("pref_location_long", 0));
			location = prefs.getString("pref_location", null);

			// A latitude of exactly 0 counts as unset and falls back to the device fix, then to
			// the default resource. Dropping the saved name forces a fresh reverse geocode, so the
			// shown name matches the coordinates used; for example, saved 51.5 and 0 keeps the
			// latitude, replaces the longitude and geocodes again.
			if (lat == null || lat.floatValue() == 0) {
				if (current_location != null) {
					lat = Float.valueOf((float) current_location.getLatitude());
				} else {
					lat = Float.parseFloat(res.getString(R.string.default_lat));
				}

				location = null;
			}

			if (lng == null || lng.floatValue() == 0) {
				if (current_location != null) {
					lng = Float
							.valueOf((float) current_location.getLongitude());
				} else {
					lng = Float.parseFloat(res.getString(R.string.default_lng));
				}

				location = null;
			}

			if (location == null) {
				// Asks for up to 10 addresses and keeps the first one with a locality, saved as
				// "current_location" for drawCurrentDetails to read.
				Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
				try {
					List<Address> addresses = geoCoder.getFromLocation(
							lat.floatValue(), lng.floatValue(), 10);

					for (Address address : addresses) {
						if (null != address.getLocality()) {
							// operate on the first address with locality
							location = address.getLocality()
									+ ", "
									+ address.getCountryCode();
							final SharedPreferences.Editor editor = prefs.edit();
							editor.putString("current_location", location);
							editor.commit();
							break;
						}
					}
				} catch (IOException e) {
					// On failure the name stays null and the fetch still goes ahead with the
					// coordinates.
					Log.e(TAG, "IOException: service may not be available");
				}
			}

			LatLng point = new LatLng(lat.floatValue(),	lng.floatValue());
			
			// An empty saved units string also falls back to the default, not only a missing one.
			String units = prefs.getString("pref_units", default_units);
			if (TextUtils.isEmpty(units)) {
				units = default_units;
			}

			// The adapter is opened for the fetch and closed in finally, so a thrown error does
			// not leave it open.
			db.open();
			try {
				WeatherData current = weatherService.getCurrent(point, units);
				// Only an initialized reading is stored; otherwise the DB stays empty after the
				// clear.
				if (current.isInitialized()) {
					db.createEntry(current);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			} finally {
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			db.open();
			current = db.getCurrentEntry();
			db.close();

			// Condition flags are set on the read-back reading before drawing, because the status
			// checks rely on them.
			weatherService.setConditionFlags(current);

			drawCurrentDetails(current);
		}
	}

	/**
	 * When the weather service is not available, no task runs and the error view is drawn straight
	 * away.
	 */
	protected void getData() {

		hideAll();

		if (weatherService.isAvailable(this)) {
			new GetWeather().execute();
		} else {
			drawCurrentDetails(null);
		}
	}

	public void changeLocation(View view) {
		hideAll();

		progressBar.setVisibility(View.VISIBLE);

		// The answer comes back in onActivityResult under RESULT_LOCATION, which refetches whether
		// or not a place was chosen.
		Intent intent = new Intent(this, LocationActivity.class);
        startActivityForResult(intent, RESULT_LOCATION);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		final String msg = getResources().getString(R.string.not_connected);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		// Even without a connection the client is asked for a fix, and the weather is then fetched
		// with whatever location results.
		if (null == current_location) {
			current_location = weatherService.getCurrentLocation(this,
					mLocationClient);
		}
		getData();
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Broadcast status
		final String msg = getResources().getString(R.string.connected);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		if (null == current_location) {
			current_location = weatherService.getCurrentLocation(this,
					mLocationClient);
		}
		getData();
	}

	@Override
	public void onDisconnected() {
		Log.i(TAG, "GS diconnected");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Every changed key is read as a string with "" as the default and sent as a tracking
		// event.
		String value = sharedPreferences.getString(key, "");
		trackEvent("settings_change", key, value);
	}

	// menu stuff
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		mOptionsMenu = menu;
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		refreshMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The menu is rebuilt from scratch each time, so the cross-promotion item shows only while
	 * iiwPackageData reports missing apps.
	 */
	private void refreshMenu(Menu menu) {
		if (null != menu) {
			menu.clear();
			menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.menu_refresh).setIcon(android.R.drawable.ic_menu_mylocation);
			if (iiwPackageData.missingApps()) {
				menu.add(Menu.NONE, MENU_CROSS_PROMOTE, Menu.NONE, R.string.menu_cross_promote).setIcon(android.R.drawable.ic_menu_add);
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			trackEvent("weather_lookup", "manual_referesh");
			getData();
			break;
		case MENU_CROSS_PROMOTE:
			doCrossPromotionActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the Play services check returns SUCCESS; any other code makes onCreate fetch
	 * without the location client.
	 */
	protected boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("IIWABaseActivity", "Google Play services is available.");
			return true;
		}
		// Google Play services was not available for some reason
		return false;
	}
	
	/**
	 * The dialog cannot be cancelled, so OK is its only exit, and OK opens the cross-promotion
	 * screen.
	 */
	protected void showCrossPromotionDialog() {
		if (iiwPackageData.missingApps()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.format(getString(R.string.cross_promo_details), iiwPackageData.currentApplication()))
	               .setTitle(getString(R.string.menu_cross_promote))
	               .setIcon(android.R.drawable.ic_dialog_info)
	               .setCancelable(false)
	               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       // -- User has Clicked the "ok" button
	                	   doCrossPromotionActivity();
	                	   dialog.dismiss();
	                   }
	               });
			
	        AlertDialog alert = builder.create();
	        alert.show();
		}
	}

	private void doCrossPromotionActivity() {
		trackEvent("cross_promo", "click");
		Intent intent = new Intent(this, CrossPromotionActivity.class);
		startActivityForResult(intent, RESULT_CROSS_PROMO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled location pick shows an information dialog, and the weather is fetched again
		// in either case.
		if (requestCode == RESULT_LOCATION) {
			if (resultCode == RESULT_CANCELED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.location_failed))
		               .setTitle(getString(R.string.location_failed_title))
		               .setIcon(android.R.drawable.ic_dialog_info)
		               .setCancelable(false)
		               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   dialog.dismiss();
		                   }
		               });
				
		        AlertDialog alert = builder.create();
		        alert.show();
			}
			getData();
		} else if (requestCode == RESULT_CROSS_PROMO) {
			// Any result code other than the link click, including a normal back press, is tracked
			// as a cancel.
			if (resultCode == CROSS_PROMOTE_LINK_CLICK) {
				if (null != data) {
					String cross_promoted_package = data
							.getStringExtra("cross_promo_package_key");
					if (null != cross_promoted_package) {
						trackEvent("cross_promo", "app_click", cross_promoted_package);
					}
				}
			} else {
				trackEvent("cross_promo", "cancel");
			}
		}
			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Created before the menu callbacks that call missingApps on it.
		iiwPackageData = new IIWPackageData(this);

		hotThresholdF = getResources().getInteger(
				R.integer.owm_hot_floor_f);
		hotThresholdC = getResources().getInteger(
				R.integer.owm_hot_floor_c);
		coldThresholdF = getResources().getInteger(
				R.integer.owm_cold_floor_f);
		coldThresholdC = getResources().getInteger(
				R.integer.owm_cold_floor_c);

		// The layout must be in place before initializeUI looks up the views, and those views must
		// exist before any getData or hideAll call.
		setContentView(getActivityLayoutId());
		initializeUI();

		// The client and DB adapter are built before connecting, because both connection callbacks
		// and the direct getData use them.
		weatherService = new OpenWeatherMapClient(getResources());

		// db stuff
		db = new WeatherDataDbAdapter(this);

		if (this.servicesConnected()) {
			// The activity serves as both connection listeners, so onConnected or
			// onConnectionFailed starts the first fetch.
			mLocationClient = new LocationClient(this, this, this);
			mLocationClient.connect();
		} else {
			getData();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshMenu(mOptionsMenu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings changes are tracked only while this screen is in front.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
		refreshMenu(mOptionsMenu);
	}

	@Override
	protected void onPause() {
		// Unregisters the listener registered in onResume, pairing the two calls.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The client exists only when Play services were available in onCreate.
		if (null != mLocationClient) {
			mLocationClient.disconnect();
		}
		super.onDestroy();
	}

	public void initializeUI() {

		// These ids must exist in the subclass layout, or hideAll fails when it touches a null
		// view.
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		txtError = (TextView) findViewById(R.id.txt_error);
		txtLocationTime = (TextView) findViewById(R.id.txt_location_time);
		txtStatus = (TextView) findViewById(R.id.txt_status);
		txtStatusLong = (TextView) findViewById(R.id.txt_status_long);
		btnlocationSetting = (Button) findViewById(R.id.btn_location_setting);

		hideAll();
		return;
	}

	protected void hideAll() {
		progressBar.setVisibility(View.GONE);

		txtError.setVisibility(View.GONE);
		txtLocationTime.setVisibility(View.GONE);
		txtStatus.setVisibility(View.GONE);
		txtStatusLong.setVisibility(View.GONE);
		btnlocationSetting.setVisibility(View.GONE);

	}

	/* Current details view */
	public void drawCurrentDetails(WeatherData current) {

		progressBar.setVisibility(View.GONE);

		// Error case
		if (null == current) {
			txtError.setText(getResources().getString(R.string.info_404));
			txtError.setVisibility(View.VISIBLE);
			btnlocationSetting.setVisibility(View.VISIBLE);

		} else { // Show status results
			txtStatus.setText(getStatus(current));
			txtStatus.setVisibility(View.VISIBLE);
			txtStatusLong.setText(getStatusLong(current));
			txtStatusLong.setVisibility(View.VISIBLE);

			btnlocationSetting.setVisibility(View.VISIBLE);
		}
		
		// Get location and time of the last query
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Resources res = getResources();
		String default_location = res.getString(R.string.default_location);
		String current_location = prefs.getString("current_location",
				default_location);
		String location = prefs.getString("pref_location", current_location);

		txtLocationTime.setText(location + " @ " + getLocalTime());
		txtLocationTime.setVisibility(View.VISIBLE);
		return;
	}

	private String getLocalTime() {
		// Uses the device's 12 or 24 hour time format for the current moment, not the time the
		// reading was taken.
		return DateFormat.getTimeFormat(this).format(Calendar.getInstance().getTime());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
