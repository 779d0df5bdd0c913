/*
 * Returns the platform's ANDROID_ID secure setting as the device id, read through the content
 * resolver on each call.
 */
package com.lordatro.android.core;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getDeviceId(final Context pContext) {
        return Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
