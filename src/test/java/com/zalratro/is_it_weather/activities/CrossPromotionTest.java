/*
 * Robolectric tests of the cross-promotion flow that starts from the main screen. setUp removes
 * the network and launches AdsenseMain, install registers family packages with the application's
 * shadow package manager, and openCrossPromotion clicks the menu entry and returns the intent the
 * main screen started for a result. Each test then builds CrossPromotionActivity from that intent,
 * acts on it, and hands its result back with receiveResult, so the main screen's tracking of a
 * click or a cancel can be checked in the Tracker log. Robolectric resets its environment between
 * tests, so packages installed in one test are gone in the next.
 */
package com.zalratro.is_it_weather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalratro.is_it_weather.Host;
import com.zalratro.is_it_weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    /**
     * Every shadow in this class is taken from this application's services, so the packages
     * installed and the network removed here are what the activities launched afterwards see.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AdsenseMain main;

    @Before
    public void setUp() throws Exception {
        // No network: the main screen fetches nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The main screen is launched only after the network is removed, so even its first start
        // runs without connectivity.
        main = Host.<AdsenseMain>launch(Host.launcher()).get();
    }

    /**
     * Each name becomes a PackageInfo that carries nothing but its package name; the tests depend
     * only on that package counting as installed. A call with no names installs nothing.
     */
    private void install(String... packages) {
        for (String packageName : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * peekNextStartedActivityForResult returns the request without taking it off the shadow's
     * queue; the assertion fails the test if the menu item starts anything but
     * CrossPromotionActivity. The returned intent is used both to build that screen and to address
     * the result handed back to the main screen.
     */
    private Intent openCrossPromotion() {
        shadowOf(main).clickMenuItem(IIWABaseActivity.MENU_CROSS_PROMOTE);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CrossPromotionActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    @Test
    public void menuEntryOnlyWhileFamilyAppsAreMissing() {
        // The same activity is asked twice, so the entry is expected to follow packages installed
        // after launch: with nothing installed, Refresh and More questions show, and once every
        // package in R.array.iiw_packages is installed, More questions is gone.
        assertEquals(Arrays.asList("Refresh", "More questions"), Host.menuTitles(main));
        install(app.getResources().getStringArray(R.array.iiw_packages));
        assertEquals(Arrays.asList("Refresh"), Host.menuTitles(main));
    }

    @Test
    public void screenListsTheMissingAppsAndAClickOpensTheStore() {
        // With these two family apps installed, the grid is expected to hold three entries, with
        // Is It Snowing? at position 1; the numbers below follow from which two were installed.
        install("com.zalratro.is_it_hot", "com.zalratro.is_it_cold");
        Intent request = openCrossPromotion();
        CrossPromotionActivity promo = Robolectric.buildActivity(CrossPromotionActivity.class, request).setup().get();
        assertEquals("Is It Weather? has more questions to ask:",
                ((TextView) promo.findViewById(R.id.txt_cross_promo_details)).getText().toString());
        GridView grid = (GridView) promo.findViewById(R.id.PromoLinks);
        assertEquals(3, grid.getAdapter().getCount());
        View link = grid.getAdapter().getView(1, null, grid);
        assertEquals("Is It Snowing?", ((TextView) link.findViewById(R.id.txt_cross_promo_link)).getText().toString());

        // A click at position 1 should start a market view intent for the snowing app with this
        // app's package as referrer, set the result code to CROSS_PROMOTE_LINK_CLICK and finish
        // the screen.
        grid.performItemClick(link, 1, 1);
        Intent store = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalratro.is_it_snowing&referrer=com.zalratro.is_it_weather", store.getDataString());
        assertEquals(IIWABaseActivity.CROSS_PROMOTE_LINK_CLICK, shadowOf(promo).getResultCode());
        assertTrue(promo.isFinishing());
        // The click is expected in the Tracker log, labelled with the clicked package, only after
        // the main screen has received this result.
        shadowOf(main).receiveResult(request, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        assertTrue(Host.logged("Tracker", "category=cross_promo", "action=app_click", "label=com.zalratro.is_it_snowing"));
    }

    @Test
    public void cancelIsTrackedAndWithNothingMissingTheScreenCloses() {
        Intent request = openCrossPromotion();
        CrossPromotionActivity promo = Robolectric.buildActivity(CrossPromotionActivity.class, request).setup().get();
        // Cancelling is expected to return RESULT_OK rather than RESULT_CANCELED, and the main
        // screen is expected to log it as a cancel action.
        promo.findViewById(R.id.btn_cross_promo_cancel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        assertTrue(promo.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(Host.logged("Tracker", "category=cross_promo", "action=cancel"));

        // Once every family package is installed there is nothing left to promote; building the
        // screen with create() alone is enough to see it finish, so it closes while it is being
        // created.
        install(app.getResources().getStringArray(R.array.iiw_packages));
        assertTrue(Robolectric.buildActivity(CrossPromotionActivity.class, request).create().get().isFinishing());
    }
}
