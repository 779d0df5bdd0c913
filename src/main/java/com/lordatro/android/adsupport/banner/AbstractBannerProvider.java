/*
 * Base for banner providers whose ad views are placed in a centered LinearLayout container sized
 * to the current screen's banner height. wrapResult takes an Advertisement a subclass produced and
 * returns one whose view is that container. Its resume, pause and release still go to the original
 * ad. Subclasses set the width through calculateWidth.
 */
package com.lordatro.android.adsupport.banner;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lordatro.android.adsupport.AbstractAdvertisementProvider;
import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.Dimension;

abstract class AbstractBannerProvider extends AbstractAdvertisementProvider<Advertisement> implements BannerProvider {

    @Override
    protected Advertisement wrapResult(final Activity pActivity, final Advertisement pResult) {
        LinearLayout layout = new LinearLayout(pActivity);
        Dimension dim = Dimension.resolve(pActivity);
        // The banner height from Dimension.resolve is in dp and is converted to pixels; for
        // example, 50 dp at a density of 2.0 gives 100 px.
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim.getHeight(), pActivity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.calculateWidth(dim, pActivity), height);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        View vv = pResult.view();
        // These params go on the inner ad view and replace any the provider set; the container
        // itself gets none here.
        vv.setLayoutParams(params);
        layout.addView(vv);

        return new Advertisement() {
            @Override
            public View view() {
                return layout;
            }

            @Override
            public void resume() {
                pResult.resume();
            }

            @Override
            public void pause() {
                pResult.pause();
            }

            @Override
            public void release() {
                pResult.release();
            }
        };
    }


    /**
     * WRAP_CONTENT lets the ad view keep its own width; subclasses that need a fixed width
     * override this.
     */
    protected int calculateWidth(final Dimension pDimension, final Activity pActivity) {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }


}
