/*
 * Drives reloading of a screen's content through a caller's RefreshListener, triggered by a swipe,
 * a repeating timer or a return from pause. onResume starts the timer, onPause stops it and marks
 * the pause, and onStart wires the swipe layout and refreshes after a pause. The listener reports
 * back through a shared Callback that ends the spinner and records whether content has loaded.
 */
package com.lordatro.android.common;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.concurrent.TimeUnit;

public class RefreshSupport {

    private final RefreshListener mRefreshListener;
    private final Activity mActivity;
    private final Callback mCallback;
    private final View mRootView;
    private final long mTTL;
    private final int mSwipeRefreshId;
    private ExecuteSupport mExecuteSupport;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ExecuteSupport.Task mTask;
    private long mLastTimeWeLoaded;
    /**
     * This stays false until the first success, and until then every soft refresh goes through.
     */
    private boolean mContentHasBeenLoaded;
    private boolean mIsPaused;

    public RefreshSupport(final Activity pActivity, final View pRootView, final long pTTL, final int pSwipeRefreshId, final RefreshListener pRefreshListener) {
        mActivity = pActivity;
        mRootView = pRootView;
        mTTL = pTTL;
        mRefreshListener = pRefreshListener;
        mExecuteSupport = new ExecuteSupport();
        mSwipeRefreshId = pSwipeRefreshId;
        mCallback = new Callback() {
            @Override
            public void success() {
                setIsRefreshing(false);
                mContentHasBeenLoaded = true;
            }

            @Override
            public void failure() {
                // Resetting to zero makes the next soft refresh count as expired, so a failed load
                // is retried.
                mLastTimeWeLoaded = 0;
                setIsRefreshing(false);
            }
        };
    }

    public void onStart() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(mSwipeRefreshId);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(true);
                }
            });
        }

        if (mIsPaused && mActivity != null) {
            refresh(false);
            mIsPaused = false;
        }

    }

    public void onPause() {
        if (mTask != null) {
            mTask.stop();
            mTask = null;
            // This is set only when a timer was running, so a pause before any resume triggers no
            // refresh in onStart.
            mIsPaused = true;
        }
    }

    public void onResume() {
        if (mActivity == null || mTask != null) {
            return;
        }

        // The task repeats with no initial delay, so resuming triggers a soft refresh at once and
        // again every mTTL minutes: an mTTL of 10 gives runs 600 seconds apart. Each refresh is
        // posted to the UI thread because it touches views.
        mTask = mExecuteSupport.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh(false);
                            }
                        });
                    } catch (final Throwable t) {
                        Log.e("refreshfragment", "exception on refresh", t);
                    }
                }
            }, mTTL * 60, TimeUnit.SECONDS);
    }

    public void refresh(final boolean pHardRefresh) {
        if (mRootView == null || mActivity == null) {
            return;
        }

        if (pHardRefresh) {
            setIsRefreshing(true);
            mRefreshListener.refresh(true, mCallback);
        } else if (isResourceExpired()) {
            // Only soft refreshes stamp the time. A hard refresh always reloads and leaves the
            // expiry clock unchanged.
            mLastTimeWeLoaded = System.currentTimeMillis();
            setIsRefreshing(true);
            mRefreshListener.refresh(false, mCallback);
        }
    }

    private void setIsRefreshing(final boolean pIsRefreshing) {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing() != pIsRefreshing) {
            mSwipeRefreshLayout.setRefreshing(pIsRefreshing);
        }
    }

    private boolean isResourceExpired() {
        // Expiry is capped at five minutes: an mTTL of 10 gives 300000 ms, and an mTTL of 2 gives
        // 120000 ms.
        return (System.currentTimeMillis() - mLastTimeWeLoaded) > Math.min(5, mTTL) * 60000 || !mContentHasBeenLoaded;
    }

    public interface Callback {
        void success();

        void failure();
    }

    public interface RefreshListener {

        void refresh(final boolean pManual, Callback pCallback);
    }
}
