/*
 * Adjusts menu items. It recolours the text of every titled item with a colour resource, and it
 * sets an item to always show as an action on tablets but only when there is room on other
 * devices.
 */
package com.lordatro.android.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.lordatro.android.common.utils.DeviceUtil;

public class MenuUtil {

    public static void setForeground(final Menu pMenu, final Context pContext, final int pForeground) {
        for(int i = 0; i < pMenu.size(); i++) {
            MenuItem item = pMenu.getItem(i);
            // An item without a title, such as an icon-only one, has nothing to recolor.
            if (item.getTitle() == null) {
                continue;
            }
            final String title = item.getTitle().toString();

            final Spannable newTitle = new SpannableString(title);
            // pForeground is a colour resource id that is resolved here, and the span covers the
            // whole title.
            newTitle.setSpan(new ForegroundColorSpan(pContext.getResources().getColor(pForeground)) , 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            item.setTitle(newTitle);
        }
    }

    public static MenuItem alwaysDisplayOnTablet(final MenuItem pMenuItem, final Context pContext) {
        pMenuItem.setShowAsAction(
                DeviceUtil.isTablet(pContext) ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM
        );
        // The item is returned so the call can be chained.
        return pMenuItem;
    }

}
