// Stand-in for Google Mobile Ads' LoadAdError, which is not served here: a failure with its code.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int mCode;

    public LoadAdError(final int pCode) {
        mCode = pCode;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * The library's toString also gives the message, domain and cause.
     */
    @Override
    public String toString() {
        return "LoadAdError(code=" + mCode + ")";
    }
}
