/*
 * Hides a text view without text so it takes no space, and shows it again once it has text. Call
 * it after setting the text.
 */
package com.lordatro.android.core;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A text view without text is GONE, any other is VISIBLE.
     */
    public static void hideIfEmpty(final TextView pTextView) {
        pTextView.setVisibility(StringUtils.isEmpty(pTextView.getText()) ? View.GONE : View.VISIBLE);
    }
}
