/*
 * Base for detail screens rendered as HTML. Subclasses supply an HTML fragment through getContent;
 * this class loads a page template from ResourceCache, puts the fragment in place of the body
 * marker and shows the result in a JavaScript-enabled WebView. The page is rebuilt on every
 * configuration change, and the dark template is chosen in night mode. Link taps are routed to
 * overrideUrlLoading, the progress bar hides once loading passes 70 percent, and the WebView is
 * destroyed along with the view.
 */
package com.lordatro.android.news.fragment.details;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lordatro.android.common.utils.DeviceUtil;
import com.lordatro.android.news.common.R;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.android.team.util.ActionModeSupport;

/**
 * {@link DetailsFragment} showing its content in a WebView.
 */
public abstract class WebFragment extends DetailsFragment {

    /**
     * Re-read from the layout on each population and cleared once hidden, so the progress callback
     * hides it only once per load.
     */
    private ProgressBar mProgressBar;
    private boolean mIsTablet;

    /**
     * Override layout.
     */
    @Override
    protected final View createView(final LayoutInflater pInflater, final ViewGroup pContainer) {
        return pInflater.inflate(getLayoutResourceId(), pContainer, false);
    }

    private int getLayoutResourceId() {
        return R.layout.web_fragment;
    }

    @Override
    protected void onCreateImpl(final Bundle pSavedInstanceState) {
        super.onCreateImpl(pSavedInstanceState);
        // Read once at creation; isTablet and getLeftAndRightPadding depend on it.
        mIsTablet = DeviceUtil.isTablet(getActivity());
    }

    @Override
    protected void populateView(final View pRootView, final LayoutInflater pInflater) {
        populateWebView(pRootView, getResources().getConfiguration());
    }

    /**
     * Does nothing without a root view, for example when a configuration change arrives after the
     * view was destroyed.
     */
    private void populateWebView(final View pRootView, final Configuration pNewConfig) {
        if (pRootView != null) {
            WebView lWebView = (WebView) pRootView.findViewById(R.id.web_fragment_view);
            mProgressBar = (ProgressBar) pRootView.findViewById(R.id.web_fragment_progressbar);

            // getContent runs before the page loads, so any JavaScript interface it adds to the
            // WebView is in place for the new page.
            String lContent = getContent(lWebView, pNewConfig);
            setContentWebView(lWebView, lContent.toString(), pNewConfig);
        }
    }

    protected abstract String getContent(final WebView pWebView, final Configuration pNewConfig);

    @Override
    public void onConfigurationChanged(final Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
        // Regenerates the content and reloads the page with the new configuration, so the template
        // choice and content follow rotation or night-mode switches.
        populateWebView(getView(), pNewConfig);
    }

    /**
     * By default, every tapped URL opens in an external app via ACTION_VIEW and is reported as
     * handled, so the WebView never navigates itself. Subclasses may override this.
     */
    protected boolean overrideUrlLoading(final String pUrl, final Activity pActivity) throws Exception {
        pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
        return true;
    }

    protected boolean isTablet() {
        return mIsTablet;
    }

    /**
     * Returns padding left and right for cards.
     *
     * @return Padding left and right in pixel.
     */
    protected final int getLeftAndRightPadding() {
        // On tablets the padding is six times the default; for example, 16 px becomes 96 px.
        return isTablet() ? getDefaultPadding() * 6 : getDefaultPadding();
    }

    /**
     * Returns the template key html-dark when night mode is set and html otherwise; any error
     * falls back to html.
     */
    private String getTemplatePropertyName() {
        String property = "html";

        try {
            Configuration lConfig = getResources().getConfiguration();
            int lUiModeFlag = lConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;

            if (lUiModeFlag == Configuration.UI_MODE_NIGHT_YES) {
                property = "html-dark";
            }
        } catch (Throwable error) {
            // We can't load custom value. Fallback to default value.
        }
        return property;
    }

    /**
     * Loads the template with the given content into the web view.
     *
     * @param pWebView Target web View
     */
    private void setContentWebView(final WebView pWebView, String pContent, final Configuration pConfiguration) {

        // Hardware layer from KitKat on, software layer before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            pWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // JavaScript is required because the subclass content calls functions defined in the
        // template.
        pWebView.getSettings().setJavaScriptEnabled(true);
        pWebView.getSettings().setSupportZoom(false);
        pWebView.setBackgroundColor(getResources().getColor(R.color.background));

        pWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView pView, final String pUrl) {
                Activity lRefActivity = getActivity();
                if (lRefActivity != null && pUrl != null) {
                    try {
                        // Returning false lets the WebView load the URL itself. That happens when
                        // the fragment is detached, the URL is null, or opening the link threw.
                        return overrideUrlLoading(pUrl, lRefActivity);
                    } catch (ActivityNotFoundException pError) {
                        Log.e("StartActivity", "no activity found for url " + pUrl);
                    } catch (Exception pError) {
                        Log.e("error", "Activity", pError);
                    }
                }

                return false;
            }

            @Override
            public void onPageFinished(final WebView view, final String pUrl) {
                super.onPageFinished(view, pUrl);
                view.invalidate();
            }

        });
        pWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Once progress exceeds 70, the bar is hidden and the field cleared, so later
                // callbacks skip it.
                if (mProgressBar != null && newProgress > 70) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBar = null;
                }
            }

        });

        // If the template cannot be read, the builder stays empty, the replace finds no marker and
        // the page loads blank.
        StringBuilder lTemplate = new StringBuilder();
        try {
            lTemplate.append(ResourceCache.getConfiguration("templates", getActivity()).getString(getTemplatePropertyName()));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Only the exact <!--body --> marker is replaced; the base URL and history URL are null.
        pWebView.loadDataWithBaseURL(null, lTemplate.toString().replace("<!--body -->", pContent), "text/html", "UTF-8", null);

        ActionModeSupport.addActionMode(pWebView, getActivity());
    }

    /**
     * Returns the default padding.
     *
     * @return Padding in pixel.
     */
    protected int getDefaultPadding() {
        return (int) getResources().getDimension(R.dimen.default_padding);
    }

    @Override
    public final void onDestroyView() {
        // Try to destroy the WebView if we can.
        WebView webView = null;
        // The WebView is found before super.onDestroyView, so a reference is held for the cleanup
        // that follows.
        if (getView() != null) {
            webView = (WebView) getView().findViewById(R.id.web_fragment_view);

        }
        super.onDestroyView();

        // The views are removed from the root first, then the history is cleared and the WebView
        // destroyed to release its resources.
        if (webView != null) {
            if (getView() instanceof ViewGroup) {
                ((ViewGroup) getView()).removeAllViews();
            }

            webView.clearHistory();
            webView.destroy();
        }
    }
}
