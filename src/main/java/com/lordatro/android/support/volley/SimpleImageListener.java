/*
 * Shows a loaded bitmap in one ImageView, and on failure the fallback drawable given at
 * construction.
 */
package com.lordatro.android.support.volley;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Simple image listener which updates an image view.
 */
public class SimpleImageListener implements ImageLoader.ImageListener {

    private final ImageView mImageView;
    /**
     * Drawable resource shown when loading fails.
     */
    private final int mFallbackDrawableResourceId;

    public SimpleImageListener(final ImageView pImageView,
            final int pFallbackDrawableResourceId) {

        mImageView = pImageView;
        mFallbackDrawableResourceId = pFallbackDrawableResourceId;
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {

        // Volley's immediate first call carries a null bitmap when the image is not cached, which
        // clears the view until the real bitmap arrives.
        mImageView.setImageBitmap(response.getBitmap());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onErrorResponse(final VolleyError error) {

        try {

            mImageView.setImageDrawable(mImageView.getContext().getResources()
                    .getDrawable(mFallbackDrawableResourceId));

        } catch (final OutOfMemoryError e) {

            // keep the current image if the fallback cannot be loaded
        }
    }
}
