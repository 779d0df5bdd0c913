// Stand-in for Google's User Messaging Platform, which is not served here: no consent is required,
// so an update succeeds at once and ads may be requested.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public void requestConsentInfoUpdate(final Activity pActivity, final ConsentRequestParameters pParameters,
            final OnConsentInfoUpdateSuccessListener pSuccess, final OnConsentInfoUpdateFailureListener pFailure) {
        pSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * Fixed true; the library gives false until consent is obtained or found not required.
     */
    public boolean canRequestAds() {
        return true;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError pError);
    }
}
