/*
 * Static checks on the device: tablet by smallest screen width, emulator by build properties. The
 * private constructor allows no instances.
 */
package com.lordatro.android.common.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * A smallest width of 600dp or more makes a tablet.
     */
    public static boolean isTablet(final Context pContext) {
        return pContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isEmulator() {
        // True as soon as any build field carries one of the listed emulator markers, so a real
        // device must match none of them. Brand and device are tested together, so one generic
        // field alone does not decide it.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || "google_sdk".equals(Build.PRODUCT)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
