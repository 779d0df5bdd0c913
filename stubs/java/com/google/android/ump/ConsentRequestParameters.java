// Stand-in for Google's User Messaging Platform, which is not served here: the parameters of a
// consent request.
package com.google.android.ump;

public class ConsentRequestParameters {

    /**
     * Stored but never read; the library gives it back through isTagForUnderAgeOfConsent.
     */
    private final boolean mTagForUnderAgeOfConsent;

    private ConsentRequestParameters(final boolean pTagForUnderAgeOfConsent) {
        mTagForUnderAgeOfConsent = pTagForUnderAgeOfConsent;
    }

    public static class Builder {
        private boolean mTagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(final boolean pTag) {
            mTagForUnderAgeOfConsent = pTag;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mTagForUnderAgeOfConsent);
        }
    }
}
