/*
 * String tests for web links and mail addresses; both are null-safe and must match the whole
 * value.
 */
package com.lordatro.android.core;

import android.util.Patterns;

public class LinkUtils {

    private LinkUtils() {
    }

    /**
     * Only http and https addresses count as links, since they open in a viewer as they are.
     */
    public static boolean isLink(final String pValue) {
        return pValue != null && pValue.matches("https?://\\S+");
    }

    public static boolean isEmail(final String pValue) {
        return pValue != null && Patterns.EMAIL_ADDRESS.matcher(pValue).matches();
    }
}
