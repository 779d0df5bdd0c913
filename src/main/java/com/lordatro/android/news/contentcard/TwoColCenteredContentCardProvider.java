/*
 * Renders content cards whose layout is "two-col-centered" as centered key/value pairs from the
 * card's content object, with an optional round icon. When the icon is shown, the pairs go into a
 * TableLayout built in code; otherwise each pair is inflated from a shared two-column row layout.
 * Values that are links or email addresses become tappable and start a view or email intent. If a
 * ClickSupport resolves a link for the card JSON, tapping the whole card opens it.
 */
package com.lordatro.android.news.contentcard;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.lordatro.android.core.ActivityUtils;
import com.lordatro.android.core.ClickSupport;
import com.lordatro.android.core.FeatureUtils;
import com.lordatro.android.core.IntentFactory;
import com.lordatro.android.core.LinkUtils;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.core.contentcard.CardViewContentCardProvider;
import com.lordatro.android.core.contentcard.filters.AndFilter;
import com.lordatro.android.core.contentcard.filters.StringPropertyValueFilter;
import com.lordatro.android.core.support.Function;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.network.volley.VolleyClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;

import org.json.JSONObject;

public class TwoColCenteredContentCardProvider extends CardViewContentCardProvider {
	
	private ClickSupport mClickSupport;
	
	public TwoColCenteredContentCardProvider(final Context context) {
		// Without a ClickSupport, no card built by this provider is clickable as a whole.
		this (null, context);
	}
	
	public TwoColCenteredContentCardProvider(final ClickSupport clickSupport, final Context context) {
		// Accepts only objects with layout two-col-centered and a content object with at least one
		// key, so createContentCard reads content without a null check; keys with blank values
		// still pass but add no row.
		super(
				new AndFilter(
					new StringPropertyValueFilter("layout", "two-col-centered"), 
					new Function<JSONObject, Boolean>() {

						@Override
						public Boolean apply(final JSONObject object) {
							JSONObject content = object.optJSONObject("content");
							if (content == null) {
								return Boolean.FALSE;
							}
							
							return  content.length() > 0;
						}
					}), 
				VolleyClient.instance(context).inMemoryCacheImageLoader());
		mClickSupport = clickSupport;
	}
	
	@Override
	protected void createContentCard(final JSONObject object, final LinearLayout parent, final CardView cardView,
			final LayoutInflater inflater, final Activity activity) {
		
		JSONObject content = object.optJSONObject("content");
		
		// Inflated against parent without attaching, so its layout attributes resolve for that
		// parent; addView then attaches it.
		View view = inflater.inflate(R.layout.contentcard_two_col_centered, parent, false);
		final CircleImageView icon  = (CircleImageView)view.findViewById(R.id.contentcard_icon);
		final LinearLayout contentLayout = (LinearLayout)view.findViewById(R.id.contentcard_content);
		
		parent.addView(view);
		
		final String url = object.optString("icon");
		// The table is used only with a non-blank icon URL and hideFeatures false.
		if (StringUtils.isNotBlank(url) && !FeatureUtils.hideFeatures(activity)) {
			icon.setVisibility(View.VISIBLE);
			
			VolleyClient.instance(activity).inMemoryCacheImageLoader().get(url, new ImageListener() {
				
				@Override
				public void onResponse(final ImageContainer response, boolean isImmediateResponse) {
					// Volley's ImageLoader can call this first with a null bitmap while the image
					// is still loading, and again once it arrives; each call also sets the content
					// column's width to WRAP_CONTENT.
					icon.setImageBitmap(response.getBitmap());
					LayoutParams layoutParams = contentLayout.getLayoutParams();
					
					layoutParams.width = LayoutParams.WRAP_CONTENT;
					contentLayout.setLayoutParams(layoutParams);
				}
				
				@Override
				public void onErrorResponse(final VolleyError result) {
					// A failed load hides only the icon; the table already built stays.
					icon.setVisibility(View.GONE);
					
				}
			});

			TableLayout table = new TableLayout(activity);
			table.setGravity(Gravity.CENTER_HORIZONTAL);
			table.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			contentLayout.addView(table);

			// Blank values are skipped, so content whose values are all blank leaves an empty
			// table.
			Iterator<String> keys = content.keys();
		    while ( keys.hasNext() ) {
		      String key = keys.next();
		      final String value = content.optString(key);
		      
		      if (StringUtils.isNotBlank(value)) {
					TableRow row = new TableRow(activity);
					table.addView(row);

					int padding = activity.getResources().getDimensionPixelSize(
							com.lordatro.android.core.R.dimen.component_padding);

					row.setPadding(0, padding, 0, padding);
					row.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					// Keys are right-aligned in secondary colour and values left-aligned, so the
					// columns meet in the middle; createTextView pads each one on that inner side.
					TextView tKey = createTextView(activity, Gravity.RIGHT);
					tKey.setTextColor(activity.getResources().getColor(R.color.text_secondary));
					row.addView(tKey);

					TextView tValue = createTextView(activity, Gravity.LEFT);
					row.addView(tValue);
		    	  
		    	  tKey.setText(key);
		    	  
		    	  if (LinkUtils.isLink(value)) {
		    		  tValue.setText(value.replace("http://", "").replace("https://", ""));
		    		  tValue.setTextColor(activity.getResources().getColor(R.color.text_link));
		    		  tValue.setOnClickListener(new View.OnClickListener() {
		    			  
		    			  @Override
		    			  public void onClick(final View v) {
		    			    	ActivityUtils.startActivityWithAnimation(activity, IntentFactory.view(value, activity));
		    			  }
		    		  });
		    	  }
		    	  else {
		    		  tValue.setText(value);
		    	  }
		    	  
		    	  // Checked after the link branch, so for a value that passes both tests the email
		    	  // listener replaces the view listener, because a view holds one click listener.
		    	  if (LinkUtils.isEmail(value)) {
		    		  tValue.setTextColor(activity.getResources().getColor(R.color.text_link));
		    		  tValue.setOnClickListener(new View.OnClickListener() {
		    			  
		    			  @Override
		    			  public void onClick(final View v) {
		    			    	ActivityUtils.startActivityWithAnimation(activity, IntentFactory.email(value, activity));
		    			  }
		    		  });
		    	  }
		      }
		    }
		}
		else {
			icon.setVisibility(View.GONE);

		    Iterator<String> keys = content.keys();
		    while ( keys.hasNext() ) {
		      String key = keys.next();
		      final String value = content.optString(key);
		      
		      if (StringUtils.isNotBlank(value)) {

			      // Inflated with no parent, so the row root's layout_ attributes are dropped and
			      // addView gives it contentLayout's default params.
			      View twoCol = inflater.inflate(R.layout.common_two_col_centered, null);
				  TextView left = (TextView)twoCol.findViewById(R.id.two_col_left);
				  TextView right = (TextView)twoCol.findViewById(R.id.two_col_right);
		    	  left.setText(key);
		    	  
		    	  if (LinkUtils.isLink(value)) {
		    		  right.setText(value.replace("http://", "").replace("https://", ""));
		    		  right.setTextColor(activity.getResources().getColor(R.color.text_link));
		    		  right.setOnClickListener(new View.OnClickListener() {
		    			  
		    			  @Override
		    			  public void onClick(final View v) {
		    			    	ActivityUtils.startActivityWithAnimation(activity, IntentFactory.view(value, activity));
		    			  }
		    		  });
		    	  }
		    	  else {
		    		  right.setText(value);
		    	  }
		    	  
		    	  // As in the table branch, an email listener set here replaces any link listener.
		    	  if (LinkUtils.isEmail(value)) {
		    		  right.setTextColor(activity.getResources().getColor(R.color.text_link));
		    		  right.setOnClickListener(new View.OnClickListener() {
		    			  
		    			  @Override
		    			  public void onClick(final View v) {
		    			    	ActivityUtils.startActivityWithAnimation(activity, IntentFactory.email(value, activity));
		    			  }
		    		  });
		    	  }
				  
				  contentLayout.addView(twoCol);
		      }
		    }
		}
		
		if (mClickSupport != null) {
			// The link is resolved once while the card is built; a later tap opens that captured
			// value.
			final Object link = mClickSupport.link(object);
			if (link != null) {
				this.setOnClickListener(cardView, new View.OnClickListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(final View v) {
						mClickSupport.open(link);
					}
				});
			}
		}
	}
	
	private TextView createTextView(final Context context, final int gravity) {
		TextView textView = new TextView(context);
		textView.setGravity(gravity);
		int padding = context.getResources().getDimensionPixelSize(com.lordatro.android.core.R.dimen.component_padding);
		// A LEFT-aligned value gets left padding and a RIGHT-aligned key gets right padding; any
		// other gravity gets none.
		textView.setPadding(gravity == Gravity.LEFT ? padding : 0, 0,
				gravity == Gravity.RIGHT ? padding : 0, 0);
		// getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
		// it twice.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.material_textsize_default));
		return textView;
	}

}
