/*
 * Turns a content card's JSON into a navigation target. It finds a cached record of one resource
 * type, pairs it with a second resource type, and later opens that pair through NavigationUtil.
 */
package com.lordatro.android.news.contentcard;

import android.app.Activity;

import androidx.core.util.Pair;

import com.lordatro.android.core.ClickSupport;
import com.lordatro.android.news.NavigationUtil;
import com.lordatro.android.news.Resource;
import com.lordatro.android.team.ResourceCache;

import org.json.JSONObject;

public class ResourceClickSupport implements ClickSupport<Pair<Resource, JSONObject>> {

    private Activity mActivity;

    public ResourceClickSupport(final Activity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public Pair<Resource, JSONObject> link(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Resource resource = Resource.safeValueOf(jsonObject.optString("resource-type", ""));
        Resource subResource = Resource.safeValueOf(jsonObject.optString("sub-resource-type", ""));

        if (resource != null && subResource != null) {
            // find the sub resource
            String resourceField = jsonObject.optString("resource-field");
            String resourceValue = jsonObject.optString("resource-value");
            for (JSONObject po: ResourceCache.get(resource, mActivity, true)) {
                // A record that lacks the field reads as "", so it matches when resource-value is
                // absent or empty.
                if (po.optString(resourceField, "").equals(resourceValue)) {
                    return Pair.create(subResource, po);
                }
            }
        }

        return null;
    }

    @Override
    public void open(final Pair<Resource, JSONObject> link) {
        NavigationUtil.openAsIntent(link.second, link.first, mActivity);
    }

}
