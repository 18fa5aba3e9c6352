// Stand-in for Google Play services (com.google.android.gms.analytics.Tracker): logs each hit instead
// of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Logs the hit instead of sending it to Analytics, with the screen name added under the key
     * screen.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        Log.i(TAG, "hit " + hit);
    }
}
