/*
 * Reads a single meta-data value from the application's manifest entry.
 */
package com.lordatro.android.common.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ManifestUtil {

    /**
     * Returns the raw value stored for pKey, or null when the key is absent. If the lookup throws
     * any exception, it is logged and null is returned.
     */
    public static Object metaData(String pKey, final Activity pActivity) {
        try {
            final ApplicationInfo appInfo = pActivity.getPackageManager().getApplicationInfo(pActivity.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.get(pKey);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", "Could not fetch meta data string " + pKey, e);
            return null;
        } catch (Exception e) {
            Log.e("Error", "Could not fetch meta data string " + pKey, e);
            return null;
        }
    }
}
