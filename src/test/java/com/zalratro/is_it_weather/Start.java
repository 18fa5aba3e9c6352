/*
 * Runs the app inside Robolectric against WeatherServiceStub and prints what the launched activity
 * shows: visible texts and buttons, the latest dialog's message if it is showing, and the menu
 * titles. The places file, the position and the activity come from system properties, with
 * defaults for places and activity.
 */
package com.zalratro.is_it_weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import openweathermap.WeatherServiceStub;

/**
 * The start: Robolectric as the device. Run with mvn -q test -Dtest=Start, and optionally
 * -Dplaces=file (the stand-in's data), -Dposition=lat,lng (the device position) and
 * -Dactivity=class (else the manifest's launcher). Prints what the screen shows; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        WeatherServiceStub service = Host.weatherService(
                new File(System.getProperty("places", "stubs/weather-service/places.txt")));
        String position = System.getProperty("position");
        if (position != null) {
            // Expects "lat,lng", such as "30.05, 31.23". Spaces are trimmed, and a value without a
            // comma or with a non-number throws.
            String[] latLng = position.split(",");
            Host.setPosition(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
        }
        String activityName = System.getProperty("activity");
        // -Dactivity takes a fully qualified class name within the app; without it the manifest's
        // launcher activity is used.
        Intent intent = activityName == null ? Host.launcher()
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), activityName);
        Activity activity = Host.launch(intent).get();

        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        // Only the most recent dialog is checked, and it is printed only while still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        for (String title : Host.menuTitles(activity)) {
            System.out.println("menu: " + title);
        }
        service.stop();
    }

    private static void print(View view) {
        // Button extends TextView, so buttons pass this check and are told apart only in the
        // label. Views that are not shown are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println((view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
        }
        // Walks the children depth-first in their order, so the output follows the layout tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
