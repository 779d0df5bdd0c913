/*
 * Chains several providers and returns the card from the first one that produces one, trying them
 * in constructor argument order. It returns null when every provider returns null or when it holds
 * no providers.
 */
package com.lordatro.android.core.contentcard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CompositeContentCardProvider implements ContentCardProvider {
    private final List<ContentCardProvider> mProviders = new ArrayList<>();

    public CompositeContentCardProvider(final ContentCardProvider... pProviders) {
        // The varargs are copied into the list, so the provider order is fixed at construction.
        mProviders.addAll(Arrays.asList(pProviders));
    }

    @Override
    public View createContentCard(final JSONObject pObject, final LayoutInflater pLayoutInflater, final Activity pActivity) {
        for (final ContentCardProvider provider : mProviders) {
            final View contentCard = provider.createContentCard(pObject,
                    pLayoutInflater, pActivity);
            if (contentCard != null) {
                return contentCard;
            }
        }
        return null;
    }
}
