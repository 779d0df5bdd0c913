/*
 * Filter that accepts every JSON object, through one shared instance reached by instance(), since
 * the private constructor blocks new copies.
 */
package com.lordatro.android.core.contentcard.filters;

import com.lordatro.android.core.support.Function;

import org.json.JSONObject;

public class TrueFilter implements Function<JSONObject, Boolean> {

    private static final TrueFilter sInstance = new TrueFilter();

    private TrueFilter() {}

    @Override
    public Boolean apply(JSONObject pObject) {
        return true;
    }

    public static TrueFilter instance() { return sInstance; }
}
