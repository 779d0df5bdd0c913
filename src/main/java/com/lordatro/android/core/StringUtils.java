/*
 * Null-safe text checks and first-letter capitalization.
 */
package com.lordatro.android.core;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(final CharSequence pValue) {
        return pValue == null || pValue.length() == 0;
    }

    /**
     * Null, empty and white space only count as blank.
     */
    public static boolean isBlank(final CharSequence pValue) {
        if (pValue != null) {
            // Stops at the first non-white char, so "  x" is not blank, while "", null and " \t"
            // are.
            for (int i = 0; i < pValue.length(); i++) {
                if (!Character.isWhitespace(pValue.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isNotBlank(final CharSequence pValue) {
        return !isBlank(pValue);
    }

    /**
     * Upper-cases the first letter only, e.g. "premiership" gives "Premiership".
     */
    public static String capitalize(final String pValue) {
        // Null and "" come back unchanged; "a" gives "A", and no char other than the first is
        // changed.
        if (isEmpty(pValue)) {
            return pValue;
        }
        return Character.toUpperCase(pValue.charAt(0)) + pValue.substring(1);
    }
}
