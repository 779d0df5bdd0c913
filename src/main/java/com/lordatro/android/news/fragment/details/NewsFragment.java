/*
 * Turns a news or Instagram JSON item into an HTML fragment that WebFragment inserts into its page
 * template. Instagram items pass their embed markup through unchanged. Other items are built from
 * HTML title and lead text, plus calls to page JavaScript functions such as source, date, image
 * and carousel, which the template must define. For items with a teaser image, a JavaScript bridge
 * named tellTheWorld lets the page open the video or gallery screen through the hosting
 * DetailsActivity. Strings placed inside script calls go through escapeJavaScript, and HTML text
 * goes through TextUtils.htmlEncode.
 */
package com.lordatro.android.news.fragment.details;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.App;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.activity.DetailsActivity;
import com.lordatro.android.team.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link DetailsFragment} for news.
 */
public class NewsFragment extends WebFragment {

    /**
     * The resource decides which branch getContent takes; for example, INSTAGRAM_ITEM yields only
     * the embed string.
     */
    public static NewsFragment newInstance(final JSONObject pNewsItem, final Resource pResource) {
        NewsFragment lNewsFragment = new NewsFragment();
        lNewsFragment.initialize(pNewsItem, pResource);

        return lNewsFragment;
    }

    void initialize(final JSONObject pNewsItem, Resource pResource) {
        setResource(pResource);
        setDetails(pNewsItem);
    }

    @Override
    protected String getContent(final WebView pWebView, final Configuration pConfiguration) {
        String result = null;
        // Instagram items ignore every other field and use the embed value as-is; optString
        // returns an empty string when the key is absent.
        if (getResource().equals(Resource.INSTAGRAM_ITEM)) {
            result = getDetails().optString("embed");
        } else {
            StringBuilder lContent = new StringBuilder();

            if (App.hideFeatures(getActivity())) {
                lContent.append("<script language=\"JavaScript\">hideFeatures();</script>\n");
            }

            // Only NEWS_ITEM gets the teaser image, title and metadata script. Other non-Instagram
            // resources start directly with the lead text.
            if (getResource().equals(Resource.NEWS_ITEM)) {
                createImageHtml(pWebView, lContent, pConfiguration);
                // title
                addToBuilderIfNotNull(lContent, getDetails(), "title", "<h1 class=\"text-center root\">", "</h1>", true);

                // Source, favicon, date and author
                lContent.append("<script language=\"JavaScript\">");
                // Each field becomes a call such as source('...'). A blank field produces no call
                // at all, so the page must cope with any of them missing.
                addToBuilderIfNotNull(lContent, getDetails(), "source", "source('", "');", false);
                addToBuilderIfNotNull(lContent, getDetails(), "favicon", "favicon('", "');", false);
                // The date is formatted natively and passed as a ready string. A blank result
                // emits no date call.
                String lDate = ViewUtils.getFormattedDateString(getActivity(), getDetails());
                if (StringUtils.isNotBlank(lDate)) {
                    lContent.append("date('").append(escapeJavaScript(lDate)).append("');");
                }
                addToBuilderIfNotNull(lContent, getDetails(), "author", "author('", "');", false);
                lContent.append("</script>");
            }

            // leadtext
            addToBuilderIfNotNull(lContent, getDetails(), "leadtext", "<p class=\"lead root\">", "</p>", true);

            // body
            lContent.append(JSONUtil.getString(getDetails(), "body").trim());

            // The body is appended after the lead text without any encoding, so its markup reaches
            // the page as HTML.
            result = lContent.toString();
        }

        return result;
    }

    /**
     * Emits either a carousel script with one call per gallery href, or a single image call with
     * an optional video URL, and then registers the tellTheWorld bridge. When the teaser image is
     * blank, nothing is emitted and no bridge is registered.
     */
    protected void createImageHtml(final WebView pWebView, final StringBuilder pContent, final Configuration pConfiguration) {
        String lTeaserImage = JSONUtil.getString(getDetails(), "image");
        // With hideFeatures on, the remote image is replaced by a bundled drawable for
        // screenshots, or dropped so that no image block appears.
        if (App.hideFeatures(getActivity())) {
            if (Team.enableForScreenshots()) {
                lTeaserImage = "file:///android_res/drawable/nav_header_2.png";
            } else {
                lTeaserImage = null;
            }
        }
        if (StringUtils.isNotBlank(lTeaserImage)) {
            // image
            final JSONArray lGallery = getDetails().optJSONArray("gallery");
            // A non-empty gallery wins over the single image. The teaser image then only decides
            // whether any media block is written.
            if (lGallery != null && (lGallery.length() > 0)) {
                pContent.append("<script language=\"JavaScript\">\n");
                for (int i = 0; i < lGallery.length(); i++) {
                    // A malformed gallery entry is logged and skipped, so the carousel simply gets
                    // fewer slides.
                    try {
                        pContent.append(String.format("carousel(\"top-carousel\", \"%s\");\n", escapeJavaScript(lGallery.getJSONObject(i).getString("href"))));
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
                pContent.append("</script>\n");
            } else {
                final String lVideo = JSONUtil.getString(getDetails(), "video");

                // The second argument is an empty string when there is no video, as in
                // image("top-image", "<escaped url>", "").
                pContent.append(String.format("<script language=\"JavaScript\">\n"
                        + "    image(\"top-image\", \"%s\", \"%s\");\n" + "</script>\n", escapeJavaScript(lTeaserImage), StringUtils.isBlank(lVideo) ? "" : escapeJavaScript(lVideo)));
            }

            pWebView.addJavascriptInterface(new Object() {

                // JavascriptInterface methods are called off the UI thread, so work is posted to
                // the activity. If the fragment is detached, the call is dropped.
                private void executeInUiThread(final Runnable pRunnable) {
                    Activity lActivity = getActivity();
                    if (lActivity != null) {
                        lActivity.runOnUiThread(pRunnable);
                    }
                }

                // do not remove or change following annotation
                @JavascriptInterface
                public void playVideo(final String pVideo) {
                    executeInUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Create a copy of this article with updated video.
                                JSONObject lDetails = new JSONObject(getDetails().toString());
                                JSONUtil.put(lDetails, "video", pVideo);

                                navigateTo(Resource.VIDEO_ITEM, lDetails);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // do not remove or change following annotation
                @JavascriptInterface
                public void viewGallery() {
                    executeInUiThread(new Runnable() {

                        @Override
                        public void run() {
                           // Passes the same details object, gallery included, to the gallery
                           // screen.
                           navigateTo(Resource.GALLERY_ITEM, getDetails());
                        }
                    });
                }
            }, "tellTheWorld");
        }
    }

    /**
     * Does nothing when the fragment is detached or the details are null. The cast requires the
     * host to be a DetailsActivity.
     */
    private void navigateTo(final Resource pResource, final JSONObject pDetails) {
        DetailsActivity lActivity = (DetailsActivity) getActivity();
        if (lActivity != null && pDetails != null) {
            lActivity.navigateTo(pDetails, pResource);
        }
    }

    /**
     * pHtmlEncode chooses the context: true for HTML element text, encoded and then trimmed; false
     * for a quoted JavaScript literal, trimmed and then escaped.
     */
    private void addToBuilderIfNotNull(StringBuilder pBuilder, JSONObject pJSONObject, String pAttributeName, String pPrefix, String pSuffix, boolean pHtmlEncode) {
        String lResult = JSONUtil.getString(pJSONObject, pAttributeName);
        if (StringUtils.isNotBlank(lResult)) {
            pBuilder.append(pPrefix).append(pHtmlEncode ? TextUtils.htmlEncode(lResult).trim() : escapeJavaScript(lResult.trim())).append(pSuffix);
        }
    }

    private static String escapeJavaScript(final String pValue) {
        StringBuilder lBuilder = new StringBuilder(pValue.length());
        for (int i = 0; i < pValue.length(); i++) {
            char c = pValue.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                lBuilder.append(String.format("\\u%04x", (int) c));
            } else {
                lBuilder.append(c);
            }
        }
        return lBuilder.toString();
    }
}
