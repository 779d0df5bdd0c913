/*
 * Formats match times relative to the current day and orders match JSON objects for display.
 * Matches carry a "date" in epoch milliseconds plus "isMatchLive" and "isMatchFinished" flags.
 * resolveTimeString picks a live clock, a finished label, a relative day name or a full date,
 * while the comparators rank today's matches first and push finished ones back.
 * CompositeComparator chains comparators so a later one breaks the ties of an earlier one.
 */
package com.lordatro.android.news;

import android.content.Context;
import android.text.format.DateUtils;

import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.news.common.R;
import com.lordatro.android.team.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LiveUtils {

    /**
     * 86,400,000 ms, small enough that the int multiplication does not overflow before widening to
     * long.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24; // millis
    private static final long ONE_HOUR = 1000 * 60 * 60; // millis
    private static final long ONE_MINUTE = 1000 * 60; // millis
    private static final String IS_MATCH_FINISHED = "isMatchFinished";

    /**
     * Shifts the time by one day and asks whether the result is today: if the date minus a day is
     * today, the date is tomorrow; if the date plus a day is today, it was yesterday. Any other
     * day gives null.
     */
    public static String getDayString(final long pDate, final Context pContext) {
        if (DateUtils.isToday(pDate)) {
            return pContext.getResources().getString(R.string.today);
        } else if (DateUtils.isToday(pDate - ONE_DAY)) {
            return pContext.getResources().getString(R.string.tomorrow);
        } else if (DateUtils.isToday(pDate + ONE_DAY)) {
            return pContext.getResources().getString(R.string.yesterday);
        }
        return null;
    }

    public static String resolveTimeString(final JSONObject pMatch, final Context pContext) {

        // For today's match, a live match shows its "time" field, a finished one shows the
        // finished label, and any other shows "Today" plus the short clock time.
        if (DateUtils.isToday(pMatch.optLong("date"))) {
            if (pMatch.optBoolean("isMatchLive")) {
                return JSONUtil.getString(pMatch, "time");
            } else if (pMatch.optBoolean(IS_MATCH_FINISHED)) {
                return pContext.getString(R.string.live_finished);
            }
            return pContext.getResources().getString(R.string.today) + ", " + DateUtils.formatSameDayTime(pMatch.optLong("date"), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT);
        } else {
            // Other days fall back to the full formatted date when no relative day name applies.
            final String dayString = getDayString(pMatch.optLong("date"), pContext);
            if (dayString == null) {
                return ViewUtils.formatDate(true, false, pContext, pMatch.optLong("date"));
            } else {
                return dayString;
            }

        }
    }

    private static boolean isToday(final long pTime) {
        return DateUtils.isToday(pTime);
    }

    /**
     * Ranks today's matches first, then unfinished before finished; finished matches on different
     * days run newest first, and all others by ascending time. Example: two finished matches dated
     * Sunday and Monday give Long.compare(Monday, Sunday), a positive result, so Monday sorts
     * first.
     */
    static class LegacyComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject pOne, JSONObject pTwo) {
            Long firstTime = pOne.optLong("date");
            Long secondTime = pTwo.optLong("date");

            // When both matches are today, this block is skipped and they order by time alone.
            if (!isToday(firstTime) || !isToday(secondTime)) {
                if (isToday(firstTime)) {
                    return -1;
                } else if (isToday(secondTime)) {
                    return +1;
                } else if (pOne.optBoolean(IS_MATCH_FINISHED) && pTwo.optBoolean(IS_MATCH_FINISHED)) {
                    Date firstDate = new Date(firstTime);
                    Date secondDate = new Date(secondTime);
                    // Finished matches on the same calendar day compare equal, told as in
                    // DateComparator.
                    if (DateComparator.mFormat.format(firstDate).equals(DateComparator.mFormat.format(secondDate))) {
                        return 0;
                    } else {
                        return Long.compare(secondTime, firstTime);
                    }
                } else if (pOne.optBoolean(IS_MATCH_FINISHED)) {
                    return +1;
                } else if (pTwo.optBoolean(IS_MATCH_FINISHED)) {
                    return -1;
                }
            }
            return Long.compare(firstTime, secondTime);
        }

    }

    /**
     * Orders by calendar day as formatted in the default time zone: matches sharing a day go by
     * time, today's come first, then unfinished before finished, and otherwise ascending time.
     */
    static class DateComparator implements Comparator<JSONObject> {

        /**
         * Two yyyyMMdd strings are equal exactly when both times fall on the same calendar day.
         */
        private static final DateFormat mFormat = new SimpleDateFormat("yyyyMMdd");

        @Override
        public int compare(JSONObject pOne, JSONObject pTwo) {
            Date firstDate = new Date(pOne.optLong("date"));
            Date secondDate = new Date(pTwo.optLong("date"));

            if (mFormat.format(firstDate).equals(mFormat.format(secondDate))) { // Same date
                return Long.compare(firstDate.getTime(), secondDate.getTime());
            } else if (isToday(firstDate.getTime())) {
                return -1;
            } else if (isToday(secondDate.getTime())) {
                return 1;
            } else if (pOne.optBoolean(IS_MATCH_FINISHED)) {
                return +1;
            } else if (pTwo.optBoolean(IS_MATCH_FINISHED)) {
                return -1;
            }

            return Long.compare(firstDate.getTime(), secondDate.getTime());
        }
    }

    static class CompositeComparator implements Comparator<JSONObject> {

        private Comparator<JSONObject> [] mComparators;

        CompositeComparator(final Comparator<JSONObject> ... pComparators) {
            mComparators = pComparators;
        }

        @Override
        public int compare(final JSONObject pOne, final JSONObject pTwo) {
            // Returns the first non-zero result; with no comparators, or when all of them tie, the
            // objects compare equal.
            for (final Comparator<JSONObject> comp : mComparators) {
                final int res = comp.compare(pOne, pTwo);
                if (res != 0) {
                    return res;
                }
            }
            return 0;
        }
    }

    static class StringFieldComparator implements Comparator<JSONObject> {

        private final String mFieldName;

        StringFieldComparator(final String pFieldName) {
            mFieldName = pFieldName;
        }

        @Override
        public int compare(final JSONObject pOne, final JSONObject pTwo) {
            // Uses String.compareTo, so the ordering is lexicographic and case-sensitive.
            return JSONUtil.getString(pOne, mFieldName).compareTo(JSONUtil.getString(pTwo, mFieldName));
        }
    }

    public static List<JSONObject> sort(final List<JSONObject> pResult) {
        return pResult;
    }

    public static boolean useLinearLayoutForLive() {
        return true;
    }
}
