/*
 * Creates an ActionBarDrawerToggle for the activity's drawer layout and toolbar. Because it
 * listens to StateListener events, it can resync the toggle's indicator after creation and after
 * configuration changes.
 */
package com.lordatro.android.common.state.listeners;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lordatro.android.common.R;
import com.lordatro.android.core.state.State;
import com.lordatro.android.core.state.StateListener;

public class DrawerLayoutStateListener implements StateListener {

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * wrapper around {@link ActionBarDrawerToggle} to bind it's lifecycle
     * to an activity's lifecycle.
     */
    public DrawerLayoutStateListener(final Activity pActivity) {
        final DrawerLayout drawerLayout = pActivity.findViewById(R.id.activity_drawerLayout);
        // If either view is missing, mDrawerToggle stays null and stateChanged does nothing.
        if (drawerLayout == null) {
            return;
        }
        final Toolbar toolbar = pActivity.findViewById(R.id.activity_toolbar);
        if (toolbar == null) {
            return;
        }
        mDrawerToggle = new ActionBarDrawerToggle(
                pActivity,
                drawerLayout,
                toolbar,
                R.string.activity_navigationDrawer_open,
                R.string.activity_navigationDrawer_close
        );
        drawerLayout.setDrawerListener(mDrawerToggle);
        // Aligns the indicator with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void stateChanged(final State pState) {
        switch (pState) {
            // postCreate and configurationChanged fall through to the same sync, and every other
            // state is ignored.
            case postCreate:
            case configurationChanged: {
                if (mDrawerToggle != null) {
                    mDrawerToggle.syncState();
                }
            }
            break;
        }
    }
}
