/*
 * Adds a JSON details object to ResourceFragment. onCreateViewImpl builds the page through the
 * subclass's createView and then fills it through populateView. The details survive re-creation as
 * a JSON string under "details" in the saved-state bundle.
 */
package com.lordatro.android.news.fragment.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordatro.android.news.fragment.ResourceFragment;

import org.json.JSONObject;

public abstract class DetailsFragment extends ResourceFragment {

	/**
	 * Starts as an empty object rather than null, so the restore check below treats an empty
	 * object as unset too.
	 */
	private JSONObject mDetails = new JSONObject();

	@Override
	protected void onCreateImpl(final Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		if ((mDetails == null || mDetails.length() == 0) && savedInstanceState != null) {
			// If the saved string is missing or cannot be parsed, the exception is swallowed and
			// the current details stay in place.
			try {
				mDetails = new JSONObject(savedInstanceState.getString("details"));
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	protected View onCreateViewImpl(final LayoutInflater pInflater, final ViewGroup pContainer) {
		View page = createView(pInflater, pContainer);
		// Only null skips population; an empty object is still passed to populateView.
		if (getDetails() != null) {
			populateView(page, pInflater);
		}
		return page;
	}

	@Override
	protected void onSaveInstanceStateImpl(final Bundle outState) {
		super.onSaveInstanceStateImpl(outState);
		if (outState != null && mDetails != null) {
			outState.putString("details", mDetails.toString());
		}
	}

	protected JSONObject getDetails() {
		return mDetails;
	}

	protected void setDetails(final JSONObject pDetails) {
		mDetails = pDetails;
	}

	protected abstract void populateView(View pView, LayoutInflater pInflater);

	protected abstract View createView(LayoutInflater pInflater, ViewGroup pContainer);
}
