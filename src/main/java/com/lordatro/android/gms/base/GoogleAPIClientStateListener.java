/*
 * Ties a Google API client's connection to the activity's visible lifecycle: it connects on start,
 * disconnects on stop and ignores every other state.
 */
package com.lordatro.android.gms.base;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lordatro.android.core.state.State;
import com.lordatro.android.core.state.StateListener;

public class GoogleAPIClientStateListener implements StateListener {

    private final GoogleApiClient mGoogleAPIClient;

    public GoogleAPIClientStateListener(final GoogleApiClient pGoogleAPIClient) {
        mGoogleAPIClient = pGoogleAPIClient;
    }

    /**
     * Exposes the wrapped client so callers can use it while it is connected, between the start
     * and stop states.
     */
    public GoogleApiClient client() { return mGoogleAPIClient; }

    @Override
    public void stateChanged(State pNewState) {
        switch (pNewState) {
            case start:
                mGoogleAPIClient.connect();
                break;
            case stop:
                mGoogleAPIClient.disconnect();
                break;
            default:
        }
    }
}
