/*
 * Finishes a navigation drawer menu. It optionally appends a privacy policy entry, then gives
 * every entry a click handler that closes the drawer and starts the entry's intent with
 * ActivityUtils' fade.
 */
package com.lordatro.android.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

public class MenuItemFactory {

    private MenuItemFactory() {
    }

    /**
     * Adds the privacy policy when there is one. A pick of any entry of the menu closes the drawer
     * and starts the entry's intent.
     */
    public static void defaults(final Menu pMenu, final DrawerLayout pDrawerLayout, final Activity pActivity, final Uri pPrivacyPolicy) {
        if (pPrivacyPolicy != null) {
            pMenu.add(R.string.menu_privacyPolicy).setIntent(IntentFactory.view(pPrivacyPolicy.toString(), pActivity));
        }

        // Runs over all items present now, including those the caller added before this call;
        // items added afterwards get no handler.
        for (int i = 0; i < pMenu.size(); i++) {
            // The intent is read once here, so an intent set on the item later does not change
            // what a click starts.
            final Intent intent = pMenu.getItem(i).getIntent();
            pMenu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem pItem) {
                    if (pDrawerLayout != null) {
                        pDrawerLayout.closeDrawers();
                    }
                    if (intent != null) {
                        ActivityUtils.startActivityWithAnimation(pActivity, intent);
                    }
                    // Returning true marks the click as handled, so the menu does not also start
                    // the item's intent itself.
                    return true;
                }
            });
        }
    }
}
