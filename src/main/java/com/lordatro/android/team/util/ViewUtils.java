/*
 * Formats dates for views, either as relative "n minutes/hours/days ago" text or as a full date
 * and/or time, and picks an icon for content items. Dates are epoch milliseconds read from a JSON
 * object's "date" field, since they are compared with System.currentTimeMillis. Full-date
 * formatting uses an app locale that is chosen once from the team's country and also installed as
 * the process default.
 */
package com.lordatro.android.team.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.common.R;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONObject;

public class ViewUtils {
	/**
	 * Chosen on the first full-date format and kept for the process lifetime, so a later change of
	 * team country has no effect.
	 */
	private static Locale mCachedLocale;

	public static void formatAndPopulateDateView(final Context pContext,
			final JSONObject pObject, final TextView pDateView,
			boolean pShowDate, boolean pShowTime, boolean pAlwaysDisplayFullDate) {
		if (pObject == null) {
			return;
		}
		// optLong gives 0 for a missing or non-numeric field; 0 or below counts as no date and
		// clears the text.
		Long date = pObject.optLong("date");
		if (date > 0 && pContext != null) {
			if (pAlwaysDisplayFullDate) {
				pDateView.setText(formatDate(pShowDate, pShowTime, pContext, date));
			} else {
				// The relative form ignores pShowDate and pShowTime.
				pDateView.setText(getFormattedDateString(pContext, pObject));
			}
		} else {
			pDateView.setText("");
		}
	}

	public static String getFormattedDateString(final Context pContext, final JSONObject pObject) {
		Long date = pObject.optLong("date");

		if (date > 0 && pContext != null) {
			return getRelativeTimeSpanString(pContext, date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
		} else {
			return "";
		}
	}

	private static CharSequence getRelativeTimeSpanString(final Context pContext, final long pTime, long pNow,
														  final long pMinResolution) {
		// Relative time using the app's own plural resources; a week or more falls back to a full date

		final Resources res = pContext.getResources();
		// The absolute value means future dates also read as "ago". Ninety minutes gives count 1
		// with hoursAgo, three days gives daysAgo with 3, and eight days falls through to a full
		// date.
		final long duration = Math.abs(pNow - pTime);
		final int resId;
		final long count;
		if (duration < DateUtils.HOUR_IN_MILLIS && pMinResolution < DateUtils.HOUR_IN_MILLIS) {
			count = duration / DateUtils.MINUTE_IN_MILLIS;
			resId = R.plurals.minutesAgo;
		} else if (duration < DateUtils.DAY_IN_MILLIS && pMinResolution < DateUtils.DAY_IN_MILLIS) {
			count = duration / DateUtils.HOUR_IN_MILLIS;
			resId = R.plurals.hoursAgo;
		} else if (duration < DateUtils.WEEK_IN_MILLIS && pMinResolution < DateUtils.WEEK_IN_MILLIS) {
			count = duration / DateUtils.DAY_IN_MILLIS;
			resId = R.plurals.daysAgo;
		} else {
			return StringUtils.capitalize(DateUtils.formatDateRange(pContext, pTime, pTime, 0));
		}

		// count is cast to int to choose the plural form, then passed as the format argument.
		final String format = res.getQuantityString(resId, (int) count);
		return String.format(format, count);
	}

	private static Locale getLocaleForApp(final Context pContext) {
		if (mCachedLocale == null) {
			Locale locale;
			if (Team.getTeam(pContext).getCountry().equals("Norway")) {
				// Forces the locale all over android so that everything from weekday names to other captions
				// will look like norwegian, also if the user has set a locale
				locale = resolveDefaultLocale("no");
			} else {
				locale = Locale.ENGLISH;
			}
			mCachedLocale = locale;
			// Setting the default changes number and date formatting for the whole process, not
			// only this class.
			Locale.setDefault(locale);
		}
		return mCachedLocale;
	}

	/**
	 * Matches on country code, case-insensitively, and takes the first such locale in the
	 * available list; with no match it returns the current default.
	 */
	private static Locale resolveDefaultLocale(String pCountryCode) {
		Locale locales[] = Locale.getAvailableLocales();
		for (Locale locale : locales) {
			if (locale.getCountry().equalsIgnoreCase(pCountryCode)) {
				return locale;
			}
		}
		return Locale.getDefault();
	}

	public static String formatDate(boolean pShowDate, boolean pShowTime,
									final Context pContext, final Long pDate) {
		return formatDate(pShowDate, pShowTime, false, pContext, pDate);
	}

	public static String formatDate(boolean pShowDate, boolean pShowTime, boolean pShowWeekday,
									final Context pContext, final Long pDate) {
		// The flags are distinct bits, so adding them works like OR; with none set the flags are 0
		// and formatDateRange uses its default output.
		int flags = (pShowTime ? DateUtils.FORMAT_SHOW_TIME : 0)
				+ (pShowDate ? DateUtils.FORMAT_SHOW_DATE : 0)
				+ (pShowWeekday ? DateUtils.FORMAT_SHOW_WEEKDAY : 0);
		// Formats with the app's locale instead of the device default
		return StringUtils.capitalize(
				DateUtils.formatDateRange(pContext, new Formatter(
						new StringBuilder(50), getLocaleForApp(pContext)),
						pDate, pDate, flags).toString());
	}

	/**
	 * Returns 0 when no icon applies; for news, a "gallery" array takes precedence over a
	 * non-empty "video" string.
	 */
	public static int getIconForObject(final JSONObject pObject, final Resource pResource, final Context pContext) {
		int icon = 0;

		if (Resource.GALLERY_ITEM.equals(pResource)) {
			icon = R.drawable.ic_photo_album_white_24dp;
		} else if (Resource.VIDEO_ITEM.equals(pResource)) {
			icon = R.drawable.ic_video_library_white_24dp;
		} else if (Resource.NEWS.equals(pResource) || Resource.NEWS_ITEM.equals(pResource)) {
			if (pObject.optJSONArray("gallery") != null) {
				icon = R.drawable.images;
			} else if (!"".equals(pObject.optString("video"))) {
				if (pObject.optString("video").contains("www.youtube.com")) {
					icon = R.drawable.ic_video_library_white_24dp;
				} else {
					icon = R.drawable.ic_video_library_white_24dp;
				}
			}
		}
		return icon;
	}
}
