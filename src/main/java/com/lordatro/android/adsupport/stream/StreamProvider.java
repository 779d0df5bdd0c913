/*
 * AdvertisementProvider typed to deliver a list of advertisements at once, for ads placed among a
 * stream's rows.
 */
package com.lordatro.android.adsupport.stream;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;

import java.util.List;

public interface StreamProvider extends AdvertisementProvider<List<Advertisement>> {
}
