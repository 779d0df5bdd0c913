/*
 * Test provider that builds a fixed number of text-only advertisements and reports them at once
 * through the callback. Each ad owns one TextView whose text shows a running number; pause and
 * release blank it, while view and resume write it back.
 */
package com.lordatro.android.adsupport.stream;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

class DebugStreamProvider extends AbstractStreamProvider {

    /**
     * Static, so numbering runs on across all instances and calls: the first ad ever made shows 1,
     * the next 2.
     */
    private static final AtomicLong mCounter = new AtomicLong();
    private final int mNumberOfAds;

    DebugStreamProvider(final int pNumberOfAds) {
        mNumberOfAds = pNumberOfAds;
    }

    @Override
    protected void create(final Activity pActivity, final AdvertisementProvider.AdvertisementListener<List<Advertisement>> pCallback, final Dimension pDimension) {
        List<Advertisement> ads = new ArrayList<>(mNumberOfAds);
        for (int i = 0; i < mNumberOfAds; i++) {
            final long count = mCounter.incrementAndGet();
            final TextView view = new TextView(pActivity);
            ads.add(new Advertisement() {
                @Override
                public View view() {
                    // The text is rewritten here, so a view fetched after pause or release shows
                    // its number again.
                    view.setText("This is a test ad " + count);
                    return view;
                }

                @Override
                public void resume() {
                    view.setText("This is a test ad " + count);
                }

                @Override
                public void pause() {
                    view.setText("");
                }

                @Override
                public void release() {
                    view.setText("");
                }

                @Override
                public String toString() {
                    return  super.toString() + "(text="+"This is a test ad " + count+")";
                }
            });
        }
        // Called synchronously before create returns; with zero ads the callback still gets an
        // empty list as a success.
        pCallback.onSuccess(ads);
    }
}
