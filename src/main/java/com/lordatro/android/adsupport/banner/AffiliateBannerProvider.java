/*
 * Shows a static image banner fetched with Volley. It picks one of three image URLs by screen
 * Dimension and opens a fixed link when tapped. create reports success at once, before the image
 * has arrived, because the NetworkImageView fetches the image itself. The request queue follows
 * the returned Advertisement: resume starts it, and pause and release stop it.
 */
package com.lordatro.android.adsupport.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;
import com.lordatro.android.support.volley.NoopImageCache;

public class AffiliateBannerProvider extends AbstractBannerProvider {

    /**
     * The three size fields are image URLs chosen in resolveAd; mLink is parsed as a Uri and
     * opened on click.
     */
    private final String mP320x50;
    private final String mP468x60;
    private final String mP728x90;
    private final String mLink;

    public AffiliateBannerProvider(final String p320x50, final String p468x60, final String p728x90, final String pLink) {
        this.mP320x50 = p320x50;
        this.mP468x60 = p468x60;
        this.mP728x90 = p728x90;
        this.mLink = pLink;
    }

    @Override
    protected void create(final Activity pActivity, final AdvertisementProvider.AdvertisementListener<Advertisement> pCallback, final Dimension pDimension) {

        // Each create call makes its own queue and starts it so the image request can run.
        RequestQueue rq = Volley.newRequestQueue(pActivity);
        rq.start();

        ImageLoader il = new ImageLoader(rq, new NoopImageCache());
        NetworkImageView niv = new NetworkImageView(pActivity);
        niv.setBackgroundColor(Color.TRANSPARENT);
        niv.setImageUrl(this.resolveAd(pDimension), il);
        niv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the parsed link lets the system choose an app to open it.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
                pActivity.startActivity(myIntent);
            }
        });

        pCallback.onSuccess(new Advertisement() {
            @Override
            public View view() {
                return niv;
            }

            @Override
            public void resume() {
                rq.start();
            }

            @Override
            public void pause() {
                rq.stop();
            }

            @Override
            public void release() {
                rq.stop();
            }
        });
    }

    private String resolveAd(final Dimension pSize) {
        // LARGE maps to 728x90 and MEDIUM to 468x60; any other Dimension falls through to 320x50.
        if (pSize.equals(Dimension.LARGE)) {
            return mP728x90;
        } else if (pSize.equals(Dimension.MEDIUM)) {
            return mP468x60;
        }

        return mP320x50;
    }


    @Override
    protected int calculateWidth(final Dimension pDimension, final Activity pActivity) {
        // This fixes the width to the Dimension's width in dp instead of WRAP_CONTENT; for
        // example, 320 dp at a density of 1.5 gives 480 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDimension.getWidth(), pActivity.getResources().getDisplayMetrics());
    }
}
