/*
 * Helpers for activities. They start an activity with a fade cross-transition, install a toolbar
 * that shows Up where the manifest names a parent, and lock phones to portrait through
 * DeviceUtil.isTablet.
 */
package com.lordatro.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.lordatro.android.common.utils.DeviceUtil;

public class ActivityUtils {

    private ActivityUtils() {
    }

    public static void startActivityWithAnimation(final Activity pActivity, final Intent pIntent) {
        pActivity.startActivity(pIntent);
        animate(pActivity);
    }

    public static void startActivityWithAnimation(final Activity pActivity, final Intent pIntent, final int pRequestCode) {
        pActivity.startActivityForResult(pIntent, pRequestCode);
        animate(pActivity);
    }

    private static void animate(final Activity pActivity) {
        // Must follow the start call, because the pending transition applies to the activity
        // change just requested; called before it, the fade would not affect this start.
        pActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The toolbar becomes the support action bar; screens with a parent activity show Up.
     */
    public static void setupToolbar(final AppCompatActivity pActivity, final Toolbar pToolbar) {
        pActivity.setSupportActionBar(pToolbar);
        // getParentActivityName is null when the manifest names no parent, and the action bar is
        // checked because setting the toolbar may leave none.
        if (NavUtils.getParentActivityName(pActivity) != null && pActivity.getSupportActionBar() != null) {
            pActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Phones stay in portrait; tablets may rotate.
     */
    public static void requestPortraitMode(final Activity pActivity) {
        if (!DeviceUtil.isTablet(pActivity)) {
            pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
