/*
 * Reads and writes org.json values with defaults in place of nulls and exceptions. The getters
 * fall back to a caller-given or empty value instead of returning null, and put logs failures
 * instead of throwing them.
 */
package com.lordatro.android.common;

import android.util.Log;

import com.lordatro.android.core.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static String getString(final JSONObject pObject, final String pName) {
        return getString(pObject, pName, "");
    }

    /**
     * A null object, a missing key, a JSON null and a blank value all give the default. Other
     * values come back trimmed.
     */
    public static String getString(final JSONObject pObject, final String pName, final String pDefaultValue) {
        if (pObject == null || pObject.isNull(pName)) {
            return pDefaultValue;
        }
        // Non-string values come back as their text, so a number 42 gives "42".
        String string = pObject.optString(pName);
        if (StringUtils.isBlank(string)) {
            return pDefaultValue;
        }
        return string.trim();
    }

    public static JSONArray getArray(final JSONObject pObject, final String pName) {
        return getArray(pObject, pName, new JSONArray());
    }

    public static JSONArray getArray(final JSONObject pObject, final String pName, final JSONArray pFallback) {
        if (pObject == null) {
            return pFallback;
        }
        JSONArray array = pObject.optJSONArray(pName);
        // A key that holds something other than an array also gives the fallback.
        return array != null ? array : pFallback;
    }

    public static JSONObject optJsonObject(final JSONObject pJSONObject, final String pPropertyName) {
        // The object itself must not be null. A missing or non-object value gives a new empty
        // object.
        JSONObject object = pJSONObject.optJSONObject(pPropertyName);
        return object == null ? new JSONObject(): object;
    }

    public static void put(final JSONObject pObject, final String pKey, final Object pValue) {
        try {
            pObject.put(pKey, pValue);
        } catch (final JSONException e) {
            Log.e("exception", "Could not add message", e);
        }
    }

    public static List<JSONObject> toList(final JSONArray pArray) {
        final List<JSONObject> list = new ArrayList<>(pArray.length());
        for (int i = 0; i < pArray.length(); i++) {
            // Elements that are not objects become null entries, so the list always has the
            // array's length.
            list.add(pArray.optJSONObject(i));
        }
        return list;
    }
}
