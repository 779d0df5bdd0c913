/*
 * Lists the app variants, each tying a package name to a privacy policy address and the set of
 * countries whose content it supports. getApp finds the variant for a package name, and supports
 * answers whether a country belongs to that variant, with "*" acting as a wildcard.
 */
package com.lordatro.android.news;

import android.content.Context;
import android.net.Uri;

import com.lordatro.android.core.FeatureUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum App {

    England("com.lordatro.android.soccer.news.england", Uri.parse("https://policy-host.example/policy/news-england.html"), "England"),
    Ireland("com.lordatro.android.soccer.news.ireland", Uri.parse("https://policy-host.example/policy/news-ireland.html"), "Ireland"),
    Northern_Ireland("com.lordatro.android.soccer.news.northern.ireland", Uri.parse("https://policy-host.example/policy/news-northern-ireland.html"), "Northern Ireland"),
    /**
     * The "*" entry makes this variant support every country.
     */
    News("com.lordatro.android.soccer.news", Uri.parse("https://policy-host.example/policy/news.html"), "*"),
    Scotland("com.lordatro.android.soccer.news.scotland", Uri.parse("https://policy-host.example/policy/news-scotland.html"), "Scotland"),
    Tippeligaen("com.lordatro.android.soccer.news.tippeligaen", Uri.parse("https://policy-host.example/policy/news-norway.html"), "Norway"),
    Wales("com.lordatro.android.soccer.news.wales", Uri.parse("https://policy-host.example/policy/news-wales.html"), "Wales"),
    News_women("com.lordatro.android.soccer.news.women", Uri.parse("https://policy-host.example/policy/news-women.html"), "*"),
    debug("com.lordatro.android.soccer.news.debug", Uri.parse("https://policy-host.example/policy/news.html"), "*");

    private String mPackageName;
    private Set<String> mSupportedCountries;
    private Uri mPrivacyPolicyUrl;

    /**
     * Countries arrive as varargs; only an explicit null array yields an empty set, while each
     * constant here passes one name and gets a one-element set.
     */
    App(final String pPackageName, final Uri pPrivacyPolicyUrl, final String ... pCountries) {
        mPackageName = pPackageName;
        mPrivacyPolicyUrl = pPrivacyPolicyUrl;
        if (pCountries == null) {
            mSupportedCountries = Collections.emptySet();
        } else {
            mSupportedCountries = new HashSet<>(Arrays.asList(pCountries));
        }

    }

    /**
     * Example: England.supports("Wales") is false, while News.supports("Wales") is true through
     * its "*" entry.
     */
    public boolean supports(final String pCountry) {
        return mSupportedCountries.contains(pCountry) || mSupportedCountries.contains("*");
    }

    /**
     * Linear search over all variants; an unknown or null package name ends in an
     * IllegalArgumentException, since equals(null) is false.
     */
    public static App getApp(String pPackageName) {
        for (final App app : App.values()) {
            if (app.mPackageName.equals(pPackageName)) {
                return app;
            }
        }
        throw new IllegalArgumentException("Unsupported packagename");
    }

    public static boolean hideFeatures(Context pContext) { return FeatureUtils.hideFeatures(pContext); }

    public Uri getPrivacyPolicyUrl() { return mPrivacyPolicyUrl; }
}
