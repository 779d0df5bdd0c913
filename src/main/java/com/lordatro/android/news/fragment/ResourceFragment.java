/*
 * Base for fragments bound to one Resource value, which subclasses set through setResource. The
 * value is saved by name under "resource" in the instance-state bundle and read back with valueOf
 * when the fragment is re-created.
 */
package com.lordatro.android.news.fragment;

import android.os.Bundle;

import com.lordatro.android.common.SafeFragment;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;

public abstract class ResourceFragment extends SafeFragment {

	private Resource mResource;

	protected final Team getTeam() {
		return Team.getTeam(getActivity());
	}

	@Override
	protected void onCreateImpl(final Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// Restores only when no resource is set yet, so a value set before creation wins over the
		// bundle.
		if (mResource == null && savedInstanceState != null) {
			mResource = Resource.valueOf(savedInstanceState.getString("resource"));
		}
	}

	@Override
	protected void onSaveInstanceStateImpl(final Bundle outState) {
		super.onSaveInstanceStateImpl(outState);
		if (outState != null) {
			// getResource() is dereferenced here, so a resource must be set before state is saved.
			outState.putString("resource", getResource().name());
		}
	}

	public Resource getResource() {
		return mResource;
	}

	protected void setResource(final Resource pResource) {
		mResource = pResource;
	}
}
