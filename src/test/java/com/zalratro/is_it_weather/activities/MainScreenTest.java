/*
 * Robolectric tests of the main screen's weather answers, run end to end against a local
 * WeatherServiceStub that setUp starts from two places and tearDown stops. Host.setPosition picks
 * the device position before each launch, launch builds AdsenseMain from the launcher intent, and
 * shown reads a text view only while it is visible. PlaceGeocoder, installed through @Config,
 * replaces Geocoder, so the location screen finds exactly the addresses a test has put in found.
 * Further tests cover the location screen, connection failure, analytics and ads, and check the
 * outcome through preferences, toasts, dialogs and the log tags written by the Play services
 * stubs.
 */
package com.zalratro.is_it_weather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.zalratro.is_it_weather.Host;
import com.zalratro.is_it_weather.R;
import com.zalratro.is_it_weather.SettingsData;
import com.zalratro.is_it_weather.utility.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import openweathermap.WeatherServiceStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.PlaceGeocoder.class)
public class MainScreenTest {

    /** The device's geocoder: finds the places a test gives it, and no names for positions. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Every Geocoder in the run shares this list. setUp replaces it with an empty one before
         * each test, so a place added by one test is never found by the next, and a list the test
         * leaves alone gives every lookup no address.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every position gets an empty list, never null.
            return new ArrayList<Address>();
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private WeatherServiceStub service;

    /**
     * Each place line gives, in order: name, country, latitude, longitude, temperature, minimum
     * and maximum in kelvin, humidity, pressure, wind speed in m/s, wind direction, clouds, rain
     * and snow volume, condition ids, main condition and description. A zero rain or snow volume
     * leaves that block out of the service's answer.
     */
    @Before
    public void setUp() throws Exception {
        // Cairo: 40 C, 104 F. Anchorage: -10 C, 14 F, snowing.
        service = Host.weatherService(Host.places(
                "place, Cairo, EG, 30.04, 31.24, 313.15, 310.15, 315.15, 20, 1010, 3, 90, 0, 0, 0, 800, Clear, clear sky",
                "place, Anchorage, US, 61.22, -149.90, 263.15, 260.0, 265.4, 80, 1015, 2, 10, 90, 0, 1.5, 600 701, Snow, light snow"));
        PlaceGeocoder.found = new ArrayList<Address>();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Each call builds and starts a new main screen, so a second launch in the same test reads the
     * preferences and position set after the first one.
     */
    private static ActivityController<AdsenseMain> launch() throws Exception {
        return Host.launch(Host.launcher());
    }

    /**
     * A hidden or gone view gives null, so assertNull checks visibility, while a visible but empty
     * view gives an empty string.
     */
    private static String shown(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void launcherAnswersForTheDevicePosition() throws Exception {
        // This point is Cairo's own in the service data, so the nearest-place search finds Cairo
        // at 0 km.
        Host.setPosition(30.04, 31.24);
        AdsenseMain main = launch().get();
        assertEquals(app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        // Cairo at 40 C is expected to answer Yes under the default status type, with the hot long
        // answer.
        assertEquals("Yes", shown(main, R.id.txt_status));
        assertEquals("It is hot out there.", shown(main, R.id.txt_status_long));
        assertTrue(shown(main, R.id.txt_location_time).startsWith("Phoenix, US @ "));
        assertNull(shown(main, R.id.txt_error));
    }

    @Test
    public void answerRulesPerStatusTypeAndUnits() throws Exception {
        // Anchorage's point: its -10 C and snow conditions should give Yes for COLD and SNOW and
        // No for the other types.
        Host.setPosition(61.22, -149.9);
        AdsenseMain main = launch().get();
        assertEquals("No", shown(main, R.id.txt_status));
        assertAnswers(main, "COLD Yes", "SNOW Yes", "RAIN No", "HURRICANE No", "ALL No");
        main.setStatusType("RAIN");
        assertEquals("It is not raining.", main.getStatusLong(main.current));
        // A null status type is expected to make the long answer the bare No.
        main.setStatusType((String) null);
        assertEquals("No", main.getStatusLong(main.current));

        // commit() writes synchronously, so the next launch already reads metric units; Cairo is
        // still expected to count as hot and not cold in those units.
        prefs.edit().putString(SettingsData.KEY_PREF_UNITS, "metric").commit();
        Host.setPosition(30.04, 31.24);
        assertAnswers(launch().get(), "HOT Yes", "COLD No");
    }

    /** Each pair is a status type and the answer expected for the screen's current weather. */
    private static void assertAnswers(IIWABaseActivity main, String... typeAndAnswers) {
        for (String typeAndAnswer : typeAndAnswers) {
            // The type is everything before the first space. The expected string is rebuilt from
            // the actual answer, so a mismatch reports both the type and the answer.
            String type = typeAndAnswer.split(" ")[0];
            main.setStatusType(type);
            assertEquals(typeAndAnswer, type + " " + main.getStatus(main.current));
        }
    }

    @Test
    public void errorViewWithoutDataOrNetwork() throws Exception {
        AdsenseMain main = launch().get(); // the default place is not in the service's data
        assertEquals(app.getString(R.string.info_404), shown(main, R.id.txt_error));

        Host.setPosition(30.04, 31.24);
        // Removing the network before the second launch is expected to show the same info_404
        // error as an unknown place; the status view is hidden and the location button stays
        // visible.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = launch().get();
        assertEquals(app.getString(R.string.info_404), shown(main, R.id.txt_error));
        assertNull(shown(main, R.id.txt_status));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_location_setting).getVisibility());
    }

    @Test
    public void refreshFetchesAgain() throws Exception {
        Host.setPosition(30.04, 31.24);
        AdsenseMain main = launch().get();
        assertEquals("Yes", shown(main, R.id.txt_status));
        // Stopping the service first makes the refresh's fetch fail. Host.idle is called so that
        // the refresh's work has run before the checks.
        service.stop();
        shadowOf(main).clickMenuItem(IIWABaseActivity.MENU_REFRESH);
        Host.idle();
        assertEquals(app.getString(R.string.info_404), shown(main, R.id.txt_error));
        assertTrue(Host.logged("Tracker", "action=manual_referesh"));
    }

    @Test
    public void placeFromLocationActivityIsSavedAndShown() throws Exception {
        ActivityController<AdsenseMain> controller = launch();
        // openLocation leaves the main screen paused, as it would be behind the location screen.
        Intent request = openLocation(controller);
        Address anchorage = new Address(null);
        anchorage.setLocality("Anchorage");
        anchorage.setCountryCode("US");
        anchorage.setLatitude(61.22);
        anchorage.setLongitude(-149.9);
        // From here on, any text typed into the location screen finds this one address.
        PlaceGeocoder.found.add(anchorage);
        // Saving is expected to store the label as locality plus country code, and the position as
        // float preferences.
        assertEquals(Activity.RESULT_OK, enterPlace(request, "anchorage"));
        assertEquals("Anchorage, US", prefs.getString(SettingsData.KEY_PREF_LOCATION, null));
        // The latitude is a float preference, so it is compared with a tolerance of 0.001.
        assertEquals(61.22f, prefs.getFloat(SettingsData.KEY_PREF_LAT, 0), 0.001f);

        // The result reaches the main screen before it resumes, as on a device, and the fetch for
        // Anchorage then answers No.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        controller.resume();
        Host.idle();
        assertEquals("No", shown(controller.get(), R.id.txt_status));
        assertTrue(shown(controller.get(), R.id.txt_location_time).startsWith("Anchorage, US @ "));

        // A blank place goes back to the device position.
        controller.pause();
        // A single space is expected to count as blank: the latitude and the place label are
        // removed from preferences, not set to empty.
        assertEquals(Activity.RESULT_OK, enterPlace(request, " "));
        assertFalse(prefs.contains(SettingsData.KEY_PREF_LAT));
        assertFalse(prefs.contains(SettingsData.KEY_PREF_LOCATION));
    }

    @Test
    public void failedLookupShowsTheDialogThenFetches() throws Exception {
        Host.setPosition(30.04, 31.24);
        ActivityController<AdsenseMain> controller = launch();
        Intent request = openLocation(controller);
        // The found list is empty, so the lookup finds nothing and the location screen is expected
        // to finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, enterPlace(request, "Atlantis"));
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.resume();
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.location_failed), shadowOf(dialog).getMessage());
        // The dialog does not stop the fetch: the device position is still Cairo, so the answer is
        // Yes.
        assertEquals("Yes", shown(controller.get(), R.id.txt_status));
    }

    /** The location button, and the main screen paused behind the screen it opens. */
    private static Intent openLocation(ActivityController<AdsenseMain> controller) {
        // The click comes before the pause, and the request is peeked rather than removed, so the
        // caller can hand it back later with receiveResult.
        controller.get().findViewById(R.id.btn_location_setting).performClick();
        controller.pause();
        Intent request = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /** Types the place and saves it; returns the location screen's result. */
    private static int enterPlace(Intent request, String place) {
        // setup() takes the location screen through create, start and resume before the text is
        // typed.
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, request).setup().get();
        ((EditText) location.findViewById(R.id.txt_location)).setText(place);
        location.findViewById(R.id.btn_save_location).performClick();
        assertTrue(location.isFinishing());
        return shadowOf(location).getResultCode();
    }

    @Test
    public void connectionFailureStillFetchesForTheDevicePosition() throws Exception {
        Host.setPosition(30.04, 31.24);
        AdsenseMain main = launch().get();
        // The views are hidden and current_location is cleared first, so the position and answer
        // checked afterwards must have been set again after the failure.
        main.hideAll();
        main.current_location = null;
        main.mLocationClient = new LocationClient(main, main, main);
        // The ConnectionResult passed is null; the not_connected toast and the device position at
        // latitude 30.04 are still expected to follow.
        main.onConnectionFailed(null);
        Host.idle();
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(30.04, main.current_location.getLatitude(), 0.001);
        assertEquals("Yes", shown(main, R.id.txt_status));
    }

    @Test
    public void analyticsReachTheTracker() throws Exception {
        ActivityController<AdsenseMain> controller = launch();
        AdsenseMain main = controller.get();
        // Launching alone should report the activity start.
        assertTrue(Host.logged("GoogleAnalytics", "activity start AdsenseMain"));
        GoogleAnalytics.trackEvent(main, "weather_lookup", "test", "label", 7L);
        GoogleAnalytics.trackTiming(main, R.string.app_name, 120L, "fetch");
        GoogleAnalytics.trackView(main, R.string.app_name);
        prefs.edit().putString(SettingsData.KEY_PREF_UNITS, "metric").commit();
        // The Tracker stub logs each hit as the string form of a map, so the expectations are
        // written as key=value pairs. The timing hit's category is the text of R.string.app_name.
        assertTrue(Host.logged("Tracker", "type=event", "action=test", "label=label", "value=7"));
        assertTrue(Host.logged("Tracker", "type=timing", "category=Is It Weather?", "value=120", "variable=fetch"));
        assertTrue(Host.logged("Tracker", "type=screenview", "screen=Is It Weather?"));
        // The units change, made while the screen is in front, is expected as a settings_change
        // event labelled with the new value.
        assertTrue(Host.logged("Tracker", "category=settings_change", "action=pref_units", "label=metric"));

        // Away from the front, settings changes are not seen.
        controller.pause().stop();
        assertTrue(Host.logged("GoogleAnalytics", "activity stop AdsenseMain"));
        // After stop, changing both the latitude and the units is expected to leave no standard
        // label in the log.
        prefs.edit().putFloat(SettingsData.KEY_PREF_LAT, 1f).putString(SettingsData.KEY_PREF_UNITS, "standard").commit();
        assertFalse(Host.logged("Tracker", "label=standard"));
    }

    @Test
    public void interstitialOnTheFirstOfEveryFiveLocationResults() throws Exception {
        AdsenseMain main = launch().get();
        // The banner is expected to be loaded at launch.
        assertTrue(Host.logged("AdView", "loaded banner placeholder-iih-banner"));
        // Six accepted location results and one cancelled result go straight to onActivityResult.
        // Only show() logs under InterstitialAd in the stub, so two entries mean two interstitials
        // over these seven results, and the counter preference is expected to end at 1.
        for (int i = 0; i < 6; i++) {
            shadowOf(main).callOnActivityResult(IIWABaseActivity.RESULT_LOCATION, Activity.RESULT_OK, null);
        }
        shadowOf(main).callOnActivityResult(IIWABaseActivity.RESULT_LOCATION, Activity.RESULT_CANCELED, null);
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(Host.logged("InterstitialAd", "showed interstitial placeholder-iih-interstitial"));
        assertEquals(1, prefs.getInt(AdsenseMain.TIMES_SINCE_VIEW, -1));
    }
}
