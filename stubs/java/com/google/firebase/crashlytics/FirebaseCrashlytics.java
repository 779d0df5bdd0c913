// Stand-in for Firebase Crashlytics, which is not served here: messages and exceptions are
// written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    /**
     * Only logged; the library attaches it to crash reports.
     */
    public void log(final String pMessage) {
        Log.i("FirebaseCrashlytics", pMessage);
    }

    public void recordException(final Throwable pThrowable) {
        Log.e("FirebaseCrashlytics", "recorded exception", pThrowable);
    }
}
