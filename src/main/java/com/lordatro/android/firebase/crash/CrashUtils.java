/*
 * Sends a message and a throwable to Crashlytics, logging the message first so it accompanies the
 * recorded exception.
 */
package com.lordatro.android.firebase.crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtils {

    private CrashUtils() {}

    public static void report(final String pMessage, final Throwable pThrowable) {
        FirebaseCrashlytics.getInstance().log(pMessage);
        FirebaseCrashlytics.getInstance().recordException(pThrowable);
    }
}
