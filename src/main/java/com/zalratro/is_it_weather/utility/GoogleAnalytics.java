/*
 * Sends analytics hits (events, timings and screen views) plus activity start and stop reports
 * through one lazily created tracker. getTracker caches trackers per enum key in a static map, but
 * only creates one when Google Play services reports success; otherwise it returns null and the
 * senders skip the hit. The senders wrap their work in a catch-all that logs at info level, so
 * analytics failures do not reach callers, except for resource lookups done before a try.
 */
package com.zalratro.is_it_weather.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.collect.Maps;
import com.zalratro.is_it_weather.R;

import java.util.HashMap;

public class GoogleAnalytics {
    private static String TAG = "MCentGA"; // Used for logging failure messages

    /*
    * Define an enum of the available Tracker keys we have in our App
    */
    public enum TrackerName {
        APP_TRACKER,       // Tracker used only in this app
    }
    /**
     * Shared by all calls and guarded only by the synchronized getTracker; only APP_TRACKER is
     * ever put here.
     */
    private static HashMap<TrackerName,Tracker> mTrackers = Maps.newHashMap();

    /*
     * Static method used to retrieve an instance of the Tracker
     */
    synchronized private static Tracker getTracker(Context context, TrackerName trackerId) {
        // Nothing is cached when Play services is unavailable, so the availability check repeats
        // on each later call and get returns null until it succeeds.
        if (!mTrackers.containsKey(trackerId)) {

            if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)== ConnectionResult.SUCCESS){
                com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context.getApplicationContext());

                // The tracker settings come from the XML resource, whatever trackerId is passed.
                Tracker tracker = analytics.newTracker(R.xml.ga_tracker);
                mTrackers.put(trackerId, tracker);
            }
        }
        return mTrackers.get(trackerId);
    }

    /**
     * categoryId and actionId are string resource ids; they are resolved here outside any try, so
     * a missing resource throws to the caller.
     */
    public static void trackEvent(Context context, Integer categoryId, Integer actionId, String label, Long value) {
        Resources res = context.getResources();
        trackEvent(context, res.getString(categoryId), res.getString(actionId), label, value);
    }

    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        try {
            Tracker t = getTracker(context, TrackerName.APP_TRACKER);
            if (t != null) {
                //Build the event
                HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action);
                // Label and value are optional; null leaves them unset on the hit.
                if (label != null) eb.setLabel(label);
                if (value != null) eb.setValue(value);

                t.send(eb.build());
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception: "+e.getClass().getName()+" - "+e.getMessage());
        }
    }

    public static void trackTiming(Context context, Integer categoryId, Long value, String eventName) {
        trackTiming(context, categoryId, value, eventName, null);
    }
    /**
     * value is the measured timing and eventName becomes the timing variable; categoryId is
     * resolved inside the try, so a bad id is only logged.
     */
    public static void trackTiming(Context context, Integer categoryId, Long value, String eventName, String label) {
        try {
            Tracker t = getTracker(context, TrackerName.APP_TRACKER);
            if (t != null) {
                Resources res = context.getResources();
                HitBuilders.TimingBuilder tb = new HitBuilders.TimingBuilder()
                        .setCategory(res.getString(categoryId))
                        .setValue(value)
                        .setVariable(eventName);
                if (label != null) tb.setLabel(label);
                t.send(tb.build());
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception: "+e.getClass().getName()+" - "+e.getMessage());
        }
    }

    public static void trackView(Activity activity, Integer screenId) {
        try {
            // There is no null check on t; when no tracker exists the setScreenName call throws
            // and the catch below logs it, so no view is sent.
            Tracker t = getTracker(activity, TrackerName.APP_TRACKER);
            Resources res = activity.getResources();
            t.setScreenName(res.getString(screenId));
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            Log.i(TAG, "Exception: "+e.getClass().getName()+" - "+e.getMessage());
        }
    }

    public static void trackStart(Activity activity) {
        try {
            // Uses the library singleton directly rather than getTracker, so it does not depend on
            // the Play services check; pair with trackStop.
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        } catch (Exception e) {
            Log.i(TAG, "Exception: "+e.getClass().getName()+" - "+e.getMessage());
        }
    }

    public static void trackStop(Activity activity) {
        try {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        } catch (Exception e) {
            Log.i(TAG, "Exception: "+e.getClass().getName()+" - "+e.getMessage());
        }
    }
}
