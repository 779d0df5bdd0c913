/*
 * Base screen whose analytics() returns the Firebase Analytics instance for this activity's
 * context on each call.
 */
package com.lordatro.android.core;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseActivity extends AppCompatActivity {

    public FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(this);
    }
}
