/*
 * Reads the family of apps listed in resources and checks through the PackageManager which of them
 * are not installed, giving their display names and store referral links. The package and name
 * arrays are parallel, so a package's name sits at the same index.
 */
package com.zalratro.is_it_weather.crosspromo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalratro.is_it_weather.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The family of Is It Weather apps, and which of them are not installed on this device.
 */
public class IIWPackageData {
    private final Context context;
    private final List<String> packages;
    private final String[] appNames;

    public IIWPackageData(Context context) {
        this.context = context;
        // Arrays.asList gives a fixed-size list over the array, which is only read here.
        packages = Arrays.asList(context.getResources().getStringArray(R.array.iiw_packages));
        appNames = context.getResources().getStringArray(R.array.iiw_app_names);
    }

    public boolean missingApps() {
        // Re-checks every package on each call; nothing is cached.
        return !getMissingApps().isEmpty();
    }

    public boolean missingApp(String packageName) {
        try {
            // A found package means it is installed; absence is detected through the lookup's
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** The family's packages that are not installed, in the family's order. */
    public List<String> getMissingApps() {
        List<String> missing = new ArrayList<String>();
        for (String packageName : packages) {
            if (missingApp(packageName)) missing.add(packageName);
        }
        return missing;
    }

    public String getAppName(String packageName) {
        // Relies on both arrays sharing one order. A package not in the list gives index -1, and
        // the array access then throws.
        return appNames[packages.indexOf(packageName)];
    }

    public String currentApplication() {
        return context.getString(R.string.app_name);
    }

    /** The store link for a package, with this app's package as the referrer. */
    public String getReferralLink(String packageName) {
        // The two arguments fill the link's format arguments in order: the target package first,
        // then this app's package.
        return context.getString(R.string.cross_promo_referral_link, packageName, context.getPackageName());
    }
}
