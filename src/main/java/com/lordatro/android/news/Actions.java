/*
 * Copies a news item's "realUrl" value to the system clipboard as plain text labelled with its
 * "title", then shows a short confirmation toast.
 */
package com.lordatro.android.news;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.lordatro.android.news.common.R;

import org.json.JSONObject;

public class Actions {

    public static void copyUrlToClipBoard(final JSONObject pObject, final Context pContext) {
        final ClipboardManager clipboard = (ClipboardManager) pContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // optString turns a missing title or URL into an empty string rather than throwing.
        final ClipData clip = ClipData.newPlainText(pObject.optString("title"), pObject.optString("realUrl"));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(pContext, pContext.getResources().getString(R.string.filter_popup_copy_toast), Toast.LENGTH_SHORT).show();
    }
}
