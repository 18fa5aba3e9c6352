/*
 * Ad-showing variant of Main. onCreate picks a banner and interstitial unit pair by status type
 * and starts loading both. Each non-cancelled location result advances a counter persisted in
 * default SharedPreferences and shows the interstitial when that counter is zero. The banner's
 * pause, resume and destroy follow the activity's lifecycle.
 */
package com.zalratro.is_it_weather.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalratro.is_it_weather.R;

/**
 * This main class represents the version of the application that shows Ads
 * either banner or interstitial.
 */
public class AdsenseMain extends Main {

	/**
	 * Default-preferences key for how many location results have passed since the interstitial was
	 * shown, kept in the range 0 to 4.
	 */
	public static final String TIMES_SINCE_VIEW = "times_since_view";

	private AdView adView;
	private InterstitialAd interstitialAd;
	private int bannerId;
	private int interstitialId;

	/**
	 * Written only by the listener callbacks in loadInterstiatialAd and by the reload branch in
	 * onActivityResult.
	 */
	private boolean interstialReady;

	/**
	 * Marks the emulator and each ID in the ads_test_devices array as test devices on every
	 * request built here.
	 */
	private AdRequest getAdRequest() {

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR); 
		final String[] test_devices = getResources().getStringArray(
				R.array.ads_test_devices);
		for (String device_id : test_devices) {
			adRequestBuilder.addTestDevice(device_id);
		}
		return adRequestBuilder.build();

	}

	/**
	 * Runs only above FROYO; any exception, such as the view not being an AdView, is swallowed, so
	 * adView may stay null.
	 */
	public void loadAdView(int adContainerViewId, int bannerId) {
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				adView = (AdView) findViewById(adContainerViewId);
				if (adView != null) {

					adView.setAdUnitId(getString(bannerId));
					adView.loadAd(getAdRequest());
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Each call replaces interstitialAd; readiness becomes true only once onAdLoaded fires.
	 */
	public void loadInterstiatialAd(int interstiatialId) {
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(interstiatialId));

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstialReady = true;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					interstialReady = false;

				}
			});
			interstitialAd.loadAd(getAdRequest());
		} catch (Exception ex) {

		}

	}

	@Override
	public int getActivityLayoutId() {
		return R.layout.adsense_activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// HURRICANE, SNOW, COLD and RAIN each get their own unit pair; every other status falls
		// back to the iih pair.
		switch (getStatusType()) {
		case HURRICANE:
			bannerId = R.string.adsense_iihc_bannerUnitId;
			interstitialId = R.string.adsense_iihc_interstitialUnitId;
			break;
		case SNOW:
			interstitialId = R.string.adsense_iis_interstitialUnitId;
			bannerId = R.string.adsense_iis_bannerUnitId;
			break;
		case COLD:
			interstitialId = R.string.adsense_iic_interstitialUnitId;
			bannerId = R.string.adsense_iic_bannerUnitId;
			break;
		case RAIN:
			interstitialId = R.string.adsense_iir_interstitialUnitId;
			bannerId = R.string.adsense_iir_bannerUnitId;
			break;
		default:

			interstitialId = R.string.adsense_iih_interstitialUnitId;
			bannerId = R.string.adsense_iih_bannerUnitId;
		}

		loadAdView(R.id.gmsBannerAd, bannerId);
		loadInterstiatialAd(interstitialId);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only results of the location screen count; a cancelled result leaves the counter
			// unchanged.
			if (requestCode == RESULT_LOCATION && resultCode != RESULT_CANCELED) {

				final SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
				
				// With a loaded ad, counter values 0, 1, 2, 3 and 4 become 1, 2, 3, 4 and 0, and
				// the ad shows only at 0, so once every five results. Any other path writes 0.
				Integer timesSinceView = preferenceManager.getInt(TIMES_SINCE_VIEW,0);
				Integer newValue = 0;
				if (interstialReady && interstitialAd.isLoaded()) {
					if(timesSinceView == 0) {
						
						interstitialAd.show();
					}
					
					if(timesSinceView < 4) {//every 5 clicks will force an interstitial
						newValue = timesSinceView + 1;
					}
					
				} else if (interstialReady && !interstitialAd.isLoaded()) {
					interstialReady = false;
					interstitialAd.loadAd(getAdRequest());
				}
				
				SharedPreferences.Editor edit = preferenceManager.edit();
				
				edit.putInt(TIMES_SINCE_VIEW, newValue);
				edit.commit();
			}
		} catch (Exception ex) {
		}

	}

	@Override
	protected void onPause() {
		// adView is null when loadAdView skipped or failed, so lifecycle forwarding is guarded.
		if (adView != null) {
			adView.pause();

		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();

		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();

		}
		super.onDestroy();
	}

}
