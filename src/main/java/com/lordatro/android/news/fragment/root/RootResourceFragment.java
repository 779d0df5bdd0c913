/*
 * Base for root-level fragments that load a resource through ResourceCache and attach a
 * swipe-to-refresh helper to the view a subclass builds. refresh chooses a forced refresh or a
 * normal load, and either way a Listener sends a non-empty result to contentRefreshed, an empty or
 * null one to handleNoContent, and connection errors to a rate-limited Snackbar. The helper is
 * created in onCreateViewImpl, so the forwards in onStart, onResume and onPause need the view to
 * have been created first.
 */
package com.lordatro.android.news.fragment.root;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.lordatro.android.common.RefreshSupport;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.cache.CacheListener;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.android.news.fragment.ResourceFragment;
import com.lordatro.android.team.ResourceCache;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public abstract class RootResourceFragment extends ResourceFragment implements RefreshSupport.RefreshListener {
    /**
     * Static, so the five-minute message limit is shared by every fragment of this family rather
     * than kept per instance; 0 means no message shown yet.
     */
    private static AtomicLong mLastMessage = new AtomicLong(0);

    private RefreshSupport mRefreshSupport;

    @Override
    public void refresh(final boolean pForce, final RefreshSupport.Callback pCallback) {
        if (pForce) {
            // The Listener records whether the refresh was forced and passes that on to
            // contentRefreshed.
            ResourceCache.refresh((HomeActivity) getActivity(), getResource(), new Listener(pCallback, true));
        } else {
            ResourceCache.load(getActivity(), getResource(), new Listener(pCallback, false));
        }
    }

    @Override
    protected final View onCreateViewImpl(final LayoutInflater pInflater, final ViewGroup pContainer) {
        final View view = createView(pInflater, pContainer);

        // Built only after the subclass view exists, because it is given that view, the swipe
        // layout id and the resource's TTL.
        mRefreshSupport = new RefreshSupport(getActivity(), view, getResource().getTTL(), R.id.swipeRefreshLayout,
            this);

        return view;
    }

    protected abstract View createView(final LayoutInflater pInflater, final ViewGroup pContainer);

    @Override
    public void onStart() {
        super.onStart();

        mRefreshSupport.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        mRefreshSupport.onResume();
    }

    @Override
    public void onPause() {
        mRefreshSupport.onPause();

        super.onPause();
    }

    class Listener implements CacheListener {
        private final RefreshSupport.Callback mCallback;

        private boolean mForcedRefresh;

        Listener(final RefreshSupport.Callback pCallback, final boolean pForcedRefresh) {
            mCallback = pCallback;
            mForcedRefresh = pForcedRefresh;
        }

        @Override
        public void refreshed(final Resource pResource, final List<JSONObject> pContent) {
            // Results for another resource, or arriving after the fragment lost its activity or
            // view, are ignored, and the refresh callback then hears nothing.
            if (pResource.equals(getResource()) && getActivity() != null && getView() != null) {
                if (pContent != null && pContent.size() != 0) {
                    mCallback.success();

                    contentRefreshed(pContent, mForcedRefresh);
                } else {
                    mCallback.failure();

                    handleNoContent();
                }
            }
        }

        @Override
        public void noInternetConnection() {
            showMessage("It seems like the there is a problem with your Internet connection."
                + " Please try again later");
        }

        @Override
        public void noConnectionToServer() {
            showMessage("Unable to connect to the server. Please try again later.");
        }
    }

    protected abstract void contentRefreshed(final List<JSONObject> pResource, final boolean pForcedRefresh);

    protected abstract void handleNoContent();

    private void showMessage(final String pMessage) {
        // Locking the class makes the read, compare and set one step across all instances, so two
        // errors at once show only one message.
        synchronized (RootResourceFragment.class) {
            final long lastMessage = mLastMessage.get();

            // Example: a message at minute 0 blocks all others until just after minute 5. The
            // timestamp is set even when there is no view to show on, so that message is dropped
            // yet still starts the window.
            if (lastMessage == 0 || lastMessage < System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)) {
                mLastMessage.set(System.currentTimeMillis());

                final View view = getView();

                if (view != null) {
                    final Snackbar snackbar = Snackbar.make(view, pMessage, Snackbar.LENGTH_LONG);

                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            snackbar.dismiss();
                        }
                    });

                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(getResources().getColor(R.color.text_primary_inverse));

                    snackbar.show();
                }
            }
        }
    }
}
