// Stand-in for Google Play services' GoogleApiClient, which is not served here: connecting and
// disconnecting only log.
package com.google.android.gms.common.api;

import android.util.Log;

public class GoogleApiClient {

    public void connect() {
        Log.i("GoogleApiClient", "connect");
    }

    public void disconnect() {
        Log.i("GoogleApiClient", "disconnect");
    }
}
