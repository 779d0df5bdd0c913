// Stand-in for Google's User Messaging Platform, which is not served here: no consent form is
// required, so it is dismissed at once without an error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    private static final ConsentInformation sConsentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(final Context pContext) {
        return sConsentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(final Activity pActivity, final OnConsentFormDismissedListener pListener) {
        pListener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError pError);
    }
}
