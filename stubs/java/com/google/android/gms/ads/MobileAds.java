// Stand-in for Google Mobile Ads' MobileAds, which is not served here: initializing only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(final Context pContext) {
        Log.i("MobileAds", "initialized for " + pContext.getPackageName());
    }
}
