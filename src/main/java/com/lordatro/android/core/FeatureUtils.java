package com.lordatro.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FeatureUtils {

    private FeatureUtils() {
    }

    /**
     * Read from the manifest meta-data com.lordatro.android.features.hide; false unless it is set.
     */
    public static boolean hideFeatures(final Context pContext) {
        try {
            final ApplicationInfo info = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("com.lordatro.android.features.hide", false);
        } catch (final PackageManager.NameNotFoundException pException) {
            return false;
        }
    }
}
