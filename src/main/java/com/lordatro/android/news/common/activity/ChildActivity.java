/*
 * Base for activities that show one entry of a resource, chosen by the "resource" and "id" intent
 * extras. Before creation it resolves the resource name and finishes if the name is unknown. After
 * creation it loads the root resource's cached entries, filtered by source, and finds the first
 * one whose "id" matches. It hands that entry and the whole list to the subclass hook. A blank id,
 * an unknown resource or no match finishes the activity.
 */
package com.lordatro.android.news.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.team.ResourceCache;

import java.util.List;

import org.json.JSONObject;

public abstract class ChildActivity extends ContentActivity {
    private Resource mResource;
    private String mResourceId;

    @Override
    protected int getContentViewLayoutResourceId() {
        return R.layout.activity_toolbar_no_tabs;
    }

    protected Resource getResource() {
        return mResource;
    }

    @Override
    protected void beforeOnCreate(final Bundle pSavedInstance) {
        final Intent lIntent = getIntent();
        mResource = Resource.safeValueOf(lIntent.getStringExtra("resource"));
        if (mResource == null) {
            // finish() does not end this method. mResource stays null, and afterOnCreate checks
            // for that.
            finish();
        }
        mResourceId = lIntent.getStringExtra("id");
        super.beforeOnCreate(pSavedInstance);
    }

    @Override
    protected final void afterOnCreate(final Bundle pSavedInstance) {
        super.afterOnCreate(pSavedInstance);

        if (StringUtils.isNotBlank(mResourceId) && getResource() != null) {
            final List<JSONObject> lAllEntries = ResourceCache.filterBySource(ResourceCache.get(mResource.getRootResource(), this));
            for (final JSONObject lEntry : lAllEntries) {
                if (mResourceId.equals(lEntry.optString("id"))) {
                    afterOnCreate(pSavedInstance, lEntry, lAllEntries);
                    // Returning here skips the finish() below, which only runs when no entry
                    // matched.
                    return;
                }
            }
        }

        finish();
    }

    protected abstract void afterOnCreate(final Bundle pSavedInstance, final JSONObject pEntry, final List<JSONObject> pAllEntries);
}
