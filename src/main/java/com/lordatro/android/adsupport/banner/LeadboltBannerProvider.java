/*
 * Builds a banner from a WebView that loads a small inline HTML page. A script tag in the page
 * pulls the ad script, passing a section id chosen by screen Dimension. Success is reported at
 * once, before the page or the script has loaded. Only release does any work, destroying the
 * WebView; resume and pause are empty.
 */
package com.lordatro.android.adsupport.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;
import com.lordatro.android.adsupport.Dimension;

class LeadboltBannerProvider extends AbstractBannerProvider {
    private final String mP320x50;
    private final String mP468x60;
    private final String mP728x90;

    public LeadboltBannerProvider(final String p320x50, final String p468x60, final String p728x90) {
        this.mP320x50 = p320x50;
        this.mP468x60 = p468x60;
        this.mP728x90 = p728x90;
    }

    @Override
    protected void create(final Activity pActivity, final AdvertisementProvider.AdvertisementListener<Advertisement> pCallback, final Dimension pDimension) {

        final WebView wv = new WebView(pActivity);
        // The ad is delivered by a script tag, so with JavaScript off the page would stay empty.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        // The body's zero margin and padding let the script's content fill the WebView with no
        // border.
        wv.loadData("<html><body style='margin:0;padding:0;'><script type=\"text/javascript\" src=\"https://ad.leadboltads.net/show_app_ad.js?section_id=" + this.resolveAd(pDimension) + "\"></script></body></html>", "text/html", "utf-8");

        pCallback.onSuccess(new Advertisement() {
            @Override
            public View view() {
                return wv;
            }

            @Override
            public void resume() {

            }

            @Override
            public void pause() {

            }

            @Override
            public void release() {
                wv.destroy();
            }
        });

    }

    private String resolveAd(final Dimension pSize) {
        // This mapping matches AffiliateBannerProvider: LARGE gives 728x90, MEDIUM gives 468x60,
        // and any other Dimension gives 320x50.
        if (pSize.equals(Dimension.LARGE)) {
            return mP728x90;
        } else if (pSize.equals(Dimension.MEDIUM)) {
            return mP468x60;
        }

        return mP320x50;
    }
}
