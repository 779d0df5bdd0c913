/*
 * Base provider that runs a filter on each JSON object before building a card. Accepted objects go
 * to the subclass's filteredCreateContentCard, and rejected ones yield null, which lets chaining
 * callers move on to the next provider.
 */
package com.lordatro.android.core.contentcard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lordatro.android.core.contentcard.filters.TrueFilter;
import com.lordatro.android.core.support.Function;

import org.json.JSONObject;

public abstract class FilteringContentCardProvider implements ContentCardProvider {
    private final Function<JSONObject, Boolean> mFilter;

    public FilteringContentCardProvider() {
        // Uses TrueFilter's shared instance as the filter.
        this(TrueFilter.<JSONObject>instance());
    }

    public FilteringContentCardProvider(final Function<JSONObject, Boolean> pFilter) {
        mFilter = pFilter;
    }

    @Override
    public final View createContentCard(final JSONObject pObject, final LayoutInflater pLayoutInflater, final Activity pActivity) {
        return mFilter.apply(pObject) ? filteredCreateContentCard(pObject, pLayoutInflater, pActivity) : null;
    }

    protected abstract View filteredCreateContentCard(final JSONObject pObject, final LayoutInflater pLayoutInflater, final Activity pActivity);
}
