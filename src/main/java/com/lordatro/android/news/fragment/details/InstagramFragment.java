/*
 * Shows one Instagram item as an image with a caption. initialize stores the item under
 * INSTAGRAM_ITEM, and populateView passes its "image" URI and "title" to
 * ImageWithTextAndSpinnerSupport. That helper works on any root view that has the same view ids.
 * The image loads through Volley without the memory cache while a spinner is visible, and a failed
 * load swaps image and spinner for an error message.
 */
package com.lordatro.android.news.fragment.details;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.android.team.util.ActionModeSupport;

import org.json.JSONObject;

public class InstagramFragment extends DetailsFragment {

	public static InstagramFragment newInstance(final JSONObject pObject) {
		InstagramFragment fragment = new InstagramFragment();
		fragment.initialize(pObject);
		return fragment;
	}

	void initialize(final JSONObject pInstagramObject) {
		setResource(Resource.INSTAGRAM_ITEM);
		setDetails(pInstagramObject);
	}

	@Override
	protected View createView(final LayoutInflater pInflater, final ViewGroup pContainer) {
		return pInflater.inflate(R.layout.fragment_image_with_spinner_and_text, pContainer, false);
	}

	@Override
	protected void populateView(final View pView, final LayoutInflater pInflater) {
		// optString with a default of "" means the caption passed from here is never null.
		ImageWithTextAndSpinnerSupport.populate(
				JSONUtil.getString(getDetails(), "image"), getDetails().optString("title", ""),
				pView, getActivity());
	}

	/** Populate image and text fields. */
	public static class ImageWithTextAndSpinnerSupport {

		public static void populate(final String pImageUri,
				final String pText, final View pRootView, final Activity pActivity) {
			final ProgressBar spinner = (ProgressBar)pRootView.findViewById(R.id
					.fragment_image_spinner);
			final TextView textView = (TextView) pRootView.findViewById(R.id.fragment_image_text);
			// The text is parsed as HTML; a null text is passed through unchanged.
			textView.setText(pText != null ? Html.fromHtml(pText): pText);
			final ImageView imageView = (ImageView)pRootView.findViewById(R.id
					.fragment_image_imageView);

			// With a blank URI no request is made, and the spinner and image keep their layout
			// state.
			if (StringUtils.isNotBlank(pImageUri)) {
				spinner.setVisibility(View.VISIBLE);
				final ImageLoader imageLoader = VolleyClient.instance(pActivity).noMemoryCacheImageLoader();
				imageLoader.get(pImageUri, new ImageLoader.ImageListener() {

					@Override
					public void onResponse(final ImageLoader.ImageContainer response,
							final boolean isImmediate) {
						// Volley may first call this with isImmediate true and a null bitmap while
						// loading, then again with the bitmap. The spinner stays until the bitmap
						// is there.
						if (response.getBitmap() == null) {
							return;
						}
						spinner.setVisibility(View.GONE);
						imageView.setImageBitmap(response.getBitmap());
						// The action mode is attached only once a bitmap exists, since it is given
						// that bitmap together with the URI.
						ActionModeSupport.addActionMode(imageView, pImageUri,
								response.getBitmap(), pActivity);
					}

					@Override
					public void onErrorResponse(final VolleyError error) {
						// INVISIBLE keeps the space that the spinner and image take in the layout,
						// while the error message view is made visible with its text.
						spinner.setVisibility(View.INVISIBLE);
						imageView.setVisibility(View.INVISIBLE);
						final TextView errorMessage = (TextView)pRootView.findViewById(
								R.id.fragment_image_errorMessage);
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText(R.string.error_image_not_loaded);
					}
				});
			}
		}
	}
}
