/*
 * Builds bare intents for mailing an address and for viewing a URL. Nothing is started here; the
 * caller starts them.
 */
package com.lordatro.android.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentFactory {

    private IntentFactory() {
    }

    /**
     * A feedback mail to the address kept in R.string.feedback_address.
     */
    public static Intent email(final Context pContext) {
        return email(pContext.getString(R.string.feedback_address), pContext);
    }

    public static Intent email(final String pAddress, final Context pContext) {
        // The address goes into the mailto URI as given, and ACTION_SENDTO with a mailto URI is
        // handled by mail apps.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + pAddress));
    }

    public static Intent view(final String pUrl, final Context pContext) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
    }
}
