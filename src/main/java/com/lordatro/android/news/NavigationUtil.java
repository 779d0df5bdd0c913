/*
 * Maps a Resource, and optionally a JSON entry, to what the app shows for it: a root list
 * fragment, a detail fragment, or an Intent for a detail, gallery, video player or browser screen.
 * The entry-based fragment lookup and getIntentFor both first pass the resource through
 * resolveResource, which narrows news items by the entry's fields and throws for any resource that
 * is not an item. openAsIntent builds that intent and starts it with an animation, doing nothing
 * when it is null, and replaceFragment swaps a fragment into a container.
 */
package com.lordatro.android.news;

import static com.lordatro.android.news.Resource.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordatro.android.VideoPlayerActivity;
import com.lordatro.android.common.utils.DeviceUtil;
import com.lordatro.android.core.ActivityUtils;
import com.lordatro.android.core.BaseActivity;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.DetailsActivity;
import com.lordatro.android.news.common.activity.GalleryActivity;
import com.lordatro.android.news.fragment.ResourceFragment;
import com.lordatro.android.news.fragment.details.FixtureFragment;
import com.lordatro.android.news.fragment.details.LiveFragment;
import com.lordatro.android.news.fragment.details.NewsFragment;
import com.lordatro.android.news.fragment.details.SquadFragment;
import com.lordatro.android.news.fragment.root.HomeFragment;
import com.lordatro.android.news.fragment.root.LatestFixturesFragment;
import com.lordatro.android.news.fragment.root.LatestInstagramFragment;
import com.lordatro.android.news.fragment.root.LatestLiveFragment;
import com.lordatro.android.news.fragment.root.LatestLiveLinearLayoutFragment;
import com.lordatro.android.news.fragment.root.LatestNewsFragment;
import com.lordatro.android.news.fragment.root.LatestResultFragment;
import com.lordatro.android.news.fragment.root.LeagueFragment;
import com.lordatro.android.news.fragment.root.TabletLatestNewsFragment;
import com.lordatro.android.news.fragment.root.TabletSquadFragment;

import java.util.Arrays;

import org.json.JSONObject;

public class NavigationUtil {
	/**
	 * Picks the list fragment for a root tab. NEWS and SQUAD get a tablet layout when DeviceUtil
	 * reports a tablet, and LIVE2 picks its layout from LiveUtils. Any other resource, including
	 * every item and virtual resource, gives null.
	 */
	public static ResourceFragment getFragmentFor(final Resource pResource, Context pContext) {
		switch (pResource) {
			case NEWS:
				return DeviceUtil.isTablet(pContext) ? new TabletLatestNewsFragment() : new LatestNewsFragment();
			case RESULT:
				return new LatestResultFragment();
			case FIXTURE:
				return new LatestFixturesFragment();
			case LIVE2:
				return LiveUtils.useLinearLayoutForLive() ? new LatestLiveLinearLayoutFragment() : new LatestLiveFragment();
			case INSTAGRAM:
				return new LatestInstagramFragment();
			case TABLE:
				return new LeagueFragment();
			case SQUAD:
				return DeviceUtil.isTablet(pContext) ? new TabletSquadFragment() : new com.lordatro.android.news.fragment.root.SquadFragment();
			case HOME:
				return new HomeFragment();
			default:
				return null;
		}
	}

	/**
	 * A null intent is skipped. That covers resources with no screen and the first open-in-browser
	 * case, where getIntentFor starts the activity itself from its dialog.
	 */
	public static void openAsIntent(final JSONObject pEntry, final Resource pResource, final Activity pActivity) {
		Intent intent = getIntentFor(pEntry, pResource, pActivity);
		if (intent != null) {
			ActivityUtils.startActivityWithAnimation(pActivity, intent);
		}
	}

	public static void openAsIntent(final JSONObject pEntry, final Resource pResource, final Activity pActivity, int pRequestCode) {
		Intent intent = getIntentFor(pEntry, pResource, pActivity);
		if (intent != null) {
			ActivityUtils.startActivityWithAnimation(pActivity, intent, pRequestCode);
		}
	}

	/**
	 * pResourcesToIgnore is checked against the resolved resource, not the one passed in, so
	 * ignoring GALLERY_ITEM also suppresses a NEWS_ITEM entry that has a gallery and no body.
	 */
	public static Fragment getFragmentFor(final JSONObject pEntry, final Resource pResource, final Context pContext, final Resource... pResourcesToIgnore) {
		Resource resource = resolveResource(pResource, pEntry);

		if (pResourcesToIgnore != null && pResourcesToIgnore.length > 0 && Arrays.asList(pResourcesToIgnore).contains(resource)) {
			return null;
		}

		switch (resource) {
			case RESULT_ITEM:
				return FixtureFragment.newInstance(Resource.RESULT_ITEM, pEntry);
			case FIXTURE_ITEM:
				return FixtureFragment.newInstance(pEntry);
			case LIVE_ITEM:
				return LiveFragment.newInstance(pEntry);
			case SQUAD_ITEM:
				return SquadFragment.newInstance(pEntry);
			case VIDEO_ITEM:
			case GALLERY_ITEM:
			case INSTAGRAM_ITEM:
			case NEWS_ITEM:
				// Entries flagged openInBrowser get no fragment, since getIntentFor sends them to
				// a browser. The unresolved pResource is passed on, so a gallery or video news
				// entry still reaches NewsFragment as NEWS_ITEM.
				return pEntry.optBoolean("openInBrowser", false) ? null : NewsFragment.newInstance(pEntry, pResource);
			default:
				// Reached for TABLE_ITEM, SPONSORED2 and AFFILIATE_LINKS. It delegates with the
				// item resource passed in, which the one-argument overload maps to null, so these
				// entries get no fragment.
				return getFragmentFor(pResource, pContext);
		}
	}

	/**
	 * Only NEWS_ITEM is narrowed from the entry's fields, and the order of checks decides ties: a
	 * gallery without a body wins over sponsored, sponsored over affiliate, and affiliate over
	 * video, an entry with a "video" or "externalVideo" link and no body. Every other item
	 * resource maps to itself.
	 */
	private static Resource resolveResource(Resource pResource, final JSONObject pEntry) {
		if (SQUAD_ITEM.equals(pResource)) {
			return SQUAD_ITEM;
		} else if (NEWS_ITEM.equals(pResource)) {
			if (pEntry.optJSONArray("gallery") != null && StringUtils.isBlank(pEntry.optString("body"))) {
				return GALLERY_ITEM;
			}
			if (pEntry.optBoolean("sponsored", false)) {
				return SPONSORED2;
			}
			if(pEntry.optBoolean("affiliate", false)) {
				return AFFILIATE_LINKS;
			}
			if((StringUtils.isNotBlank(pEntry.optString("video")) || StringUtils.isNotBlank(pEntry.optString("externalVideo")))
					&& StringUtils.isBlank(pEntry.optString("body"))) {
				return VIDEO_ITEM;
			}
			return NEWS_ITEM;
		} else if(VIDEO_ITEM.equals(pResource)) {
			return VIDEO_ITEM;
		} else if(GALLERY_ITEM.equals(pResource)) {
			return GALLERY_ITEM;
		} else if (FIXTURE_ITEM.equals(pResource)) {
			return FIXTURE_ITEM;
		} else if (RESULT_ITEM.equals(pResource)) {
			return RESULT_ITEM;
		} else if (LIVE_ITEM.equals(pResource)) {
			return LIVE_ITEM;
		} else if (TABLE_ITEM.equals(pResource)) {
			return TABLE_ITEM;
		} else if (INSTAGRAM_ITEM.equals(pResource)) {
			return INSTAGRAM_ITEM;
		} else {
			// Root tabs such as NEWS and the virtual resources land here, so callers must pass an
			// item resource.
			throw new UnsupportedOperationException("Unsupported resource " + pResource);
		}
	}

	public static Intent getIntentFor(final JSONObject pEntry, final Resource pResource, final Activity pActivity) {
		Resource resource = resolveResource(pResource, pEntry);

		Class c;
		switch (resource) {
			case SPONSORED2:
				// The analytics event is logged only from a BaseActivity, but the browser intent
				// is returned either way. Sponsored entries open "url", affiliate entries open
				// "link".
				if (pActivity instanceof BaseActivity) {
					BaseActivity activity = (BaseActivity) pActivity;
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.ITEM_ID, "sponsored");
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
					params.putString(FirebaseAnalytics.Param.AFFILIATION, pEntry.optString("source"));

					activity.analytics().logEvent("campaign_details", params);
				}
				return new Intent(Intent.ACTION_VIEW, Uri.parse(pEntry.optString("url")));
			case AFFILIATE_LINKS:
				return new Intent(Intent.ACTION_VIEW, Uri.parse(pEntry.optString("link")));
			case NEWS_ITEM:
			case RESULT_ITEM:
			case TABLE_ITEM:
			case FIXTURE_ITEM:
			case LIVE_ITEM:
			case SQUAD_ITEM:
			case INSTAGRAM_ITEM:
				c = DetailsActivity.class;
				break;
			case GALLERY_ITEM:
				c = GalleryActivity.class;
				break;
			case VIDEO_ITEM:
				return createVideoIntent(pEntry, pActivity);
			default:
				return null;
		}

		// Only the detail and gallery resources reach this check, because the sponsored, affiliate
		// and video cases have already returned.
		if (pEntry.optBoolean("openInBrowser", false)) {
			// The flag lives in a private preferences file named after the current team, so the
			// warning is confirmed once per team.
			final SharedPreferences preferences = pActivity.getSharedPreferences(Team.getTeam(pActivity).getName(), Context.MODE_PRIVATE);
			final Intent theIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pEntry.optString("url")));

			if (preferences.getBoolean("displayCopyrightInformation", false)) {
				return theIntent;
			} else {
				new AlertDialog.Builder(pActivity)
						.setMessage(R.string.copyright_warning)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Stores the confirmation so later opens skip the dialog. The
								// browser intent is then started directly, because the caller
								// already received null.
								preferences.edit().putBoolean("displayCopyrightInformation", true).commit();
								pActivity.startActivity(theIntent);
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Cancelling stores nothing, so the warning shows again on the
								// next open.
								dialog.dismiss();
							}
						}).show();

				// Returning null keeps openAsIntent from starting anything while the dialog waits
				// for an answer.
				return null;
			}
		}

		// The extras carry the entry id and the unresolved resource name. E.g. a news entry with a
		// gallery and no body opens GalleryActivity with resource NEWS_ITEM.
		Intent intent = new Intent(pActivity, c);
		intent.putExtra("id", pEntry.optString("id"));
		intent.putExtra("resource", pResource.name());
		return intent;
	}

	/**
	 * A non-blank "video" link takes precedence over "externalVideo", and the external link is
	 * opened as a plain view intent. With neither link, the error is logged with a stack trace and
	 * null is returned.
	 */
	private static Intent createVideoIntent(final JSONObject pEntry, final Activity pActivity) {
		final String videoUrl = pEntry.optString("video");

		if (StringUtils.isBlank(videoUrl)) {
			final String externalVideoUrl = pEntry.optString("externalVideo");

			if (StringUtils.isBlank(externalVideoUrl)) {
				Log.e("error", "Trying to display video, but no video is present for team " + Team.getTeam(pActivity).getName(), new Exception());
				return null;
			} else {
				return new Intent(Intent.ACTION_VIEW, Uri.parse(externalVideoUrl));
			}
		} else {
			Intent videoIntent;
			// YouTube links are rewritten to the mobile watch page and opened by whatever handles
			// the view intent. Other links play in VideoPlayerActivity, with the team name as an
			// extra.
			if (videoUrl.contains("youtube.com")) {
				videoIntent = new Intent(Intent.ACTION_VIEW);
				String url = "http://m.youtube.com/watch?";

				// Carry the video id over to the mobile watch page url
				if (videoUrl.contains("v=")) {
					url += videoUrl.substring(videoUrl.indexOf("?") + 1);
				} else if (videoUrl.contains("/v/")) {
					url += "v=" + videoUrl.substring(videoUrl.indexOf("/v/") + 3, videoUrl.indexOf("?") > 0 ? videoUrl.indexOf("?") : videoUrl.length());
				}

				videoIntent.setData(Uri.parse(url));
			} else {
				videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl), pActivity, VideoPlayerActivity.class);
				videoIntent.putExtra("team", Team.getTeam(pActivity).getName());
			}

			return videoIntent;
		}
	}

	/**
	 * Replaces whatever is in the container, using an open transition. When pAddToBackStack is
	 * true, the back button restores the previous fragment. commit schedules the transaction
	 * rather than running it at once.
	 */
	public static void replaceFragment(int pContainerViewId, Fragment pFragment, boolean pAddToBackStack, final Activity pActivity) {
		FragmentTransaction ft = pActivity.getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(pContainerViewId, pFragment);

		if (pAddToBackStack) {
			ft.addToBackStack(null);
		}

		ft.commit();
	}
}
