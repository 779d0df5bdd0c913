/*
 * Builds the shared card frame for JSON objects that pass the inherited filter. It inflates the
 * card layout, optionally loads a "header_icon" URL into the card's image through a Volley
 * ImageLoader, and fills or hides the title. It then hands the inner LinearLayout and the CardView
 * to the subclass's createContentCard, which adds the body. Cards start non-clickable until a
 * subclass calls setOnClickListener.
 */
package com.lordatro.android.core.contentcard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.core.R;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.core.support.Function;

import org.json.JSONObject;

public abstract class CardViewContentCardProvider extends
        FilteringContentCardProvider {
    private final ImageLoader mImageLoader;

    public CardViewContentCardProvider(
            final Function<JSONObject, Boolean> pFilter) {
        // With a null loader, header icons are never fetched for cards built through this
        // constructor.
        this(pFilter, null);
    }

    public CardViewContentCardProvider(final Function<JSONObject, Boolean> pFilter, final ImageLoader pImageLoader) {
        super(pFilter);
        mImageLoader = pImageLoader;
    }

    @Override
    protected View filteredCreateContentCard(final JSONObject pObject, final LayoutInflater pLayoutInflater, final Activity pActivity) {
        final View contentCard = pLayoutInflater.inflate(R.layout.contentcard, null);
        final CardView card = (CardView) contentCard.findViewById(R.id.contentcard_card);
        // Reset here so only subclasses that call setOnClickListener get a clickable card.
        card.setClickable(false);
        final LinearLayout content = (LinearLayout) contentCard.findViewById(R.id.contentcard_content);
        // The icon needs a loader, a "header_icon" value that passes isNotBlank, and an image view
        // in the layout; if any is missing the icon is skipped silently.
        if (mImageLoader != null) {
            final String iconUrl = pObject.optString("header_icon");
            if (StringUtils.isNotBlank(iconUrl)) {
                final ImageView imageView = (ImageView)contentCard.findViewById(R.id.contentcard_image);
                if (imageView != null) {
                    mImageLoader.get(iconUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // The image view is made visible only once a response arrives; a load
                            // error leaves it as inflated.
                            imageView.setImageBitmap(response.getBitmap());
                            imageView.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onErrorResponse(VolleyError pError) {
                        }
                    });
                }
            }
        }

        final TextView titleView = (TextView) content.findViewById(R.id.contentcard_title);
        titleView.setText(pObject.optString("title"));
        // Checks the text actually set, so a missing "title" key also hides the title and the
        // separator, because optString returns an empty string for it.
        if (titleView.getText().length() == 0) {
            titleView.setVisibility(View.GONE);
            final View separatorView = content.findViewById(R.id.contentcard_separator);
            if (separatorView != null) {
                separatorView.setVisibility(View.GONE);
            }
        }

        // Runs last, so the subclass's views come after the title inside the content layout.
        createContentCard(pObject, content, card, pLayoutInflater, pActivity);
        return contentCard;
    }

    protected abstract void createContentCard(final JSONObject pObject, final LinearLayout pParent, final CardView pCard, final LayoutInflater pLayoutInflater, Activity pActivity);

    protected void setOnClickListener(final CardView pCard, final View.OnClickListener pOnClickListener) {
        pCard.setClickable(true);
        pCard.setOnClickListener(pOnClickListener);
    }

}
