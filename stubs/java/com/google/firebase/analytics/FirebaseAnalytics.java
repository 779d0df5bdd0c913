// Stand-in for Firebase Analytics, which is not served here: events are written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(final Context pContext) {
        return sInstance;
    }

    /**
     * Names and parameters pass unchecked here; the library drops events with invalid or reserved
     * names.
     */
    public void logEvent(final String pName, final Bundle pParameters) {
        final StringBuilder event = new StringBuilder(pName);
        if (pParameters != null) {
            for (final String key : pParameters.keySet()) {
                event.append(' ').append(key).append('=').append(pParameters.get(key));
            }
        }
        Log.i("FirebaseAnalytics", event.toString());
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String AFFILIATION = "affiliation";
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }
}
