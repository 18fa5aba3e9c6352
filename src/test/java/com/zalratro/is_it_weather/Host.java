/*
 * Test helpers that start WeatherServiceStub behind the JVM's HTTP proxy settings, write its
 * places file and set the emulated device position. They also launch activities under Robolectric
 * with background tasks run inline. weatherService must be called before the app's first request,
 * and launch then runs the activity and drains the main looper so its results are on screen.
 */
package com.zalratro.is_it_weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;

import com.google.common.util.concurrent.MoreExecutors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import openweathermap.WeatherServiceStub;

/**
 * The host's part for the tests and the start: the weather service's stand-in behind the JVM's
 * HTTP proxy, the device position, and activities run until their fetch is done.
 */
public class Host {

    /** Starts the stand-in on the given places; the app reaches it at the service's real URL. */
    public static WeatherServiceStub weatherService(File places) throws IOException {
        WeatherServiceStub service = new WeatherServiceStub(places);
        // These properties apply to plain-http URLs for the whole JVM, so every such request from
        // the app goes to the stub, whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
        return service;
    }

    /**
     * Writes one line per argument, in UTF-8, to a temp file that is deleted when the JVM exits.
     */
    public static File places(String... lines) throws IOException {
        File file = File.createTempFile("places", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    public static void setPosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With no connected location client, getCurrentLocation scans every provider and keeps the
        // newest fix. Stamping the current time makes this fix win over older ones.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The manifest's launcher activity. */
    public static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        // Gives null when the manifest declares no launcher activity, and launch would then fail
        // on getComponent.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the intent's activity and runs the main looper until its fetch is shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
        // A direct executor runs each AsyncTask's background work on the calling thread. Its
        // results then wait on the main looper until idle delivers them.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // The activity class is loaded by name from the intent. The cast is unchecked, so a wrong
        // T fails only where the activity is used.
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity from create through resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the options menu as the activity builds it. */
    public static List<String> menuTitles(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Both callbacks run in the framework's order, so changes made at prepare time show up.
        // Hidden items are still listed.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** True when one message logged under the tag holds all the parts. */
    public static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                // Every part must occur in the same message; parts spread over several messages do
                // not match. With no parts, any message under the tag matches.
                all &= item.msg.contains(part);
            }
            if (all) return true;
        }
        return false;
    }
}
