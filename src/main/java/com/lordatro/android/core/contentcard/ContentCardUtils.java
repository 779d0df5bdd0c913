/*
 * Static helpers that build a card for each JSON object and append it to a parent ViewGroup. For
 * each object the caller's provider is asked first. If it returns null, the built-in default
 * providers are tried in order unless the caller excludes them. Objects that no provider handles
 * are skipped.
 */
package com.lordatro.android.core.contentcard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentCardUtils {
    /**
     * Holds one TableContentCardProvider, which is tried after the caller's provider returns null.
     */
    private static final List<ContentCardProvider> sDefaultProviders = new ArrayList<ContentCardProvider>() {
        {
            add(new TableContentCardProvider());
        }
    };

    private ContentCardUtils() {
    }

    public static void createContentCards(final List<JSONObject> pObjects, final ViewGroup pParent, final ContentCardProvider provider,
                                          final LayoutInflater pLayoutInflater, final Activity pActivity) {
        for (final JSONObject object : pObjects) {
            // The list overload always passes false, so default providers are never excluded here.
            createAndAddContentCard(pParent, provider, pLayoutInflater, pActivity, object, false);
        }
    }

    public static void createContentCards(final JSONArray pArray, final ViewGroup pParent, final ContentCardProvider provider,
                                          final LayoutInflater pLayoutInflater, final Activity pActivity) {
        // Defaults to including the default providers.
        createContentCards(pArray, pParent, provider, pLayoutInflater, pActivity, false);
    }

    public static void createContentCards(final JSONArray pArray, final ViewGroup pParent, final ContentCardProvider provider,
                                          final LayoutInflater pLayoutInflater, final Activity pActivity, final boolean pExcludeDefaultProviders) {
        for (int i = 0; i < pArray.length(); i++) {
            createAndAddContentCard(pParent, provider, pLayoutInflater, pActivity, pArray.optJSONObject(i), pExcludeDefaultProviders);
        }
    }

    private static void createAndAddContentCard(final ViewGroup pParent, final ContentCardProvider provider, final LayoutInflater pLayoutInflater,
                final Activity pActivity, final JSONObject pObject, boolean pExcludeDefaultProviders) {
        View cardView = provider.createContentCard(pObject, pLayoutInflater, pActivity);
        // Defaults are consulted only when the caller's provider declined; the first non-null
        // default wins.
        if (cardView == null && !pExcludeDefaultProviders) {
            for (final ContentCardProvider defaultProvider : sDefaultProviders) {
                cardView = defaultProvider.createContentCard(pObject, pLayoutInflater, pActivity);
                if (cardView != null) {
                    break;
                }
            }
        }
        // A null result adds nothing, so the parent can end up with fewer children than there were
        // input objects.
        if (cardView != null) {
            pParent.addView(cardView);
        }
    }
}
