// Stand-in for Google Play services (com.google.android.gms.ads.AdView): an empty view that logs its
// calls; no ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";
    private String adUnitId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs; Play services' AdView requests an ad here and reports the outcome to its
     * listener.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loaded banner " + adUnitId);
    }

    public void pause() {
        Log.i(TAG, "paused " + adUnitId);
    }

    public void resume() {
        Log.i(TAG, "resumed " + adUnitId);
    }

    public void destroy() {
        Log.i(TAG, "destroyed " + adUnitId);
    }
}
