/*
 * Produces placeholder banners: a TextView in the given colours with a numbered caption, handed
 * back synchronously through the callback. The counter is static and atomic, so numbers keep
 * rising across instances and threads. For example, the first ad reads "This is a test ad 1" and
 * the next "This is a test ad 2". Nothing is held that needs pausing or freeing, so the lifecycle
 * methods are empty.
 */
package com.lordatro.android.adsupport.banner;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;

import java.util.concurrent.atomic.AtomicLong;

class DebugBannerProvider extends AbstractBannerProvider {

    private final int mForegroundColor;
    private final int mBackgroundColor;
    /**
     * A single counter is shared by every instance; incrementAndGet gives each ad a distinct
     * number even when called from different threads.
     */
    private static final AtomicLong mCounter = new AtomicLong();

    public DebugBannerProvider(final int pForegroundColor, final int pBackgroundColor) {
        this.mForegroundColor = pForegroundColor;
        this.mBackgroundColor = pBackgroundColor;
    }

    @Override
    protected void create(final Activity pActivity, final AdvertisementProvider.AdvertisementListener<Advertisement> pCallback, final Dimension pDimension) {

        final TextView view = new TextView(pActivity);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(this.mForegroundColor);
        view.setBackgroundColor(this.mBackgroundColor);
        // For debug purposes only, ensure that we actually have renewals
        view.setText("This is a test ad " + mCounter.incrementAndGet());
        // The height in dp is converted to pixels, as the container reserves it. Min and max pin
        // it so the text view cannot grow.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDimension.getHeight(), pActivity.getResources().getDisplayMetrics());
        view.setMinimumHeight(height);
        view.setHeight(height);
        view.setMaxHeight(height);


        // Success is reported before create returns, with no loading step.
        pCallback.onSuccess(new Advertisement() {
            @Override
            public View view() {
                return view;
            }

            @Override
            public void resume() {

            }

            @Override
            public void pause() {

            }

            @Override
            public void release() {

            }
        });
    }
}
