/*
 * Reads one boolean flag from the app's manifest meta-data once and keeps it in a static field for
 * the life of the process.
 */
package com.lordatro.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FeatureUtils {

    /**
     * The manifest does not change while the app runs, so it is read once; every row binding asks.
     */
    private static Boolean sHideFeatures;

    private FeatureUtils() {
    }

    /**
     * Read from the manifest meta-data com.lordatro.android.features.hide; false unless it is set.
     */
    public static boolean hideFeatures(final Context pContext) {
        // Null means not read yet, so only the first call pays for the package manager lookup;
        // later calls return the stored value.
        if (sHideFeatures == null) {
            try {
                final ApplicationInfo info = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
                sHideFeatures = info.metaData != null && info.metaData.getBoolean("com.lordatro.android.features.hide", false);
            } catch (final PackageManager.NameNotFoundException pException) {
                // If the app's own package cannot be found, the features stay shown.
                sHideFeatures = false;
            }
        }
        return sHideFeatures;
    }
}
