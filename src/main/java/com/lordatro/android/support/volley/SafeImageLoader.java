/*
 * Volley ImageLoader that answers a null or empty URL by calling the listener's onErrorResponse at
 * once and returning null, and hands any other URL to the normal loader.
 */
package com.lordatro.android.support.volley;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class SafeImageLoader extends ImageLoader {

    public SafeImageLoader(RequestQueue queue, ImageCache imageCache) {

        super(queue, imageCache);
    }

    @Override
    public ImageContainer get(final String requestUrl, ImageListener imageListener, int maxWidth,
            int maxHeight, ImageView.ScaleType scaleType) {

        if (requestUrl == null || requestUrl.length() == 0) {

            // if no requestUrl, just fake a volley error
            imageListener.onErrorResponse(new VolleyError("no requesturl"));

            // Callers get a null container here instead of one they could cancel.
            return null;

        } else {

            return super.get(requestUrl, imageListener, maxWidth, maxHeight, scaleType);
        }
    }

}
