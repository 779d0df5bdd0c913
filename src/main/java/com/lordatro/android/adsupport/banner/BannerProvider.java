/*
 * AdvertisementProvider typed to deliver a single Advertisement, for banner slots.
 */
package com.lordatro.android.adsupport.banner;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.AdvertisementProvider;

public interface BannerProvider extends AdvertisementProvider<Advertisement> {
}
