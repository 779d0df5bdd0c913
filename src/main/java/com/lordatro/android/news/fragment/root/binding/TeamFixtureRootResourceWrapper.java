/*
 * Places a `TeamFixtureViewBinding` inside a rounded card using the match layout. It builds that
 * binding over the inflated root view during `bind` and forwards every `onBind` to it.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.view.View;

import com.lordatro.android.common.binding.ViewBinder;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;

import org.json.JSONObject;

public class TeamFixtureRootResourceWrapper extends RootResourceRecyclerViewHolderBinding {

    private TeamFixtureViewBinding mWrapped;

    TeamFixtureRootResourceWrapper(final Context pContext, final Resource pResource) {
        super(pContext, R.layout.match, pResource, true);
    }

    @Override
    protected void bind(View pRootView) {
        super.bind(pRootView);

        // Created here, not in the constructor, because the base constructor calls `bind`.
        // `mContext` and `mResource` are already set at that point.
        mWrapped = new TeamFixtureViewBinding(mContext, mResource, pRootView);
    }

    @Override
    public void onBind(JSONObject pObject, final ViewBinder.Callback pCallback) {
        mWrapped.onBind(pObject, pCallback);
    }
}
