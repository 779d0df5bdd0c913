/*
 * Accepts a JSON object only when every wrapped filter accepts it, checking the filters in the
 * given order and stopping at the first rejection.
 */
package com.lordatro.android.core.contentcard.filters;

import com.lordatro.android.core.support.Function;

import org.json.JSONObject;

public class AndFilter implements Function<JSONObject, Boolean> {

    private final Function<JSONObject, Boolean> [] mFilters;

    public AndFilter(final Function<JSONObject, Boolean> ... pFilters) {
        mFilters = pFilters;
    }

    @Override
    public Boolean apply(final JSONObject pObject) {
        for (final Function<JSONObject, Boolean> fn : mFilters) {
            final Boolean apply = fn.apply(pObject);
            if (!apply) {
                return false;
            }
        }
        // With no filters given, the loop never runs and every object passes.
        return true;
    }
}
