/*
 * Wraps three fragment callbacks as final methods that delegate to overridable Impl hooks, and
 * runs the framework's own step first in the create and save paths.
 */
package com.lordatro.android.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose onCreate and onSaveInstanceState swallow all exceptions, and which creates no view without a container.
 */
public abstract class SafeFragment extends Fragment {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            // The superclass call comes first, so a failure there also skips onCreateImpl.
            super.onCreate(savedInstanceState);
            onCreateImpl(savedInstanceState);
        } catch (Throwable t) {
            // ignored
        }
    }

    protected void onCreateImpl(final Bundle savedInstanceState) {

    }

    @Override
    public final View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle savedInstanceState) {
        // onCreateViewImpl runs only with a usable container, and the saved state is not passed on
        // to it.
        if (pContainer == null || pContainer.getContext() == null) {
            return null;
        }
        return onCreateViewImpl(pInflater, pContainer);
    }

    protected abstract View onCreateViewImpl(final LayoutInflater pInflater, final ViewGroup pContainer);

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        try {
            // Likewise, if the superclass call fails, onSaveInstanceStateImpl adds nothing to the
            // bundle.
            super.onSaveInstanceState(outState);
            onSaveInstanceStateImpl(outState);
        } catch (Throwable t) {
            // ignored
        }
    }

    protected void onSaveInstanceStateImpl(final Bundle outState) {

    }
}
