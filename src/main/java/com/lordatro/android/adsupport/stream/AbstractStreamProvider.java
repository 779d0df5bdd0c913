/*
 * Base for stream providers, whose result is a list of advertisements; its wrapResult returns the
 * given list itself, with no copy or wrapping.
 */
package com.lordatro.android.adsupport.stream;

import android.app.Activity;

import com.lordatro.android.adsupport.AbstractAdvertisementProvider;
import com.lordatro.android.adsupport.Advertisement;

import java.util.List;

abstract class AbstractStreamProvider extends AbstractAdvertisementProvider<List<Advertisement>> implements StreamProvider {

    @Override
    protected List<Advertisement> wrapResult(final Activity pActivity, final List<Advertisement> pResult) {
        return pResult;
    }


}
