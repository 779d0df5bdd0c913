/*
 * Accepts a JSON object when its named property, read as a string, equals the configured value.
 */
package com.lordatro.android.core.contentcard.filters;

import com.lordatro.android.core.support.Function;

import org.json.JSONObject;

public class StringPropertyValueFilter implements Function<JSONObject, Boolean> {

    private final String mName;
    private final String mValue;

    public StringPropertyValueFilter(final String pName, final String pValue) {
        mName = pName;
        mValue = pValue;
    }

    @Override
    public Boolean apply(final JSONObject pObject) {
        // optString turns a missing property into an empty string rather than throwing, and the
        // comparison is case-sensitive.
        return mValue.equals(pObject.optString(mName));
    }
}
