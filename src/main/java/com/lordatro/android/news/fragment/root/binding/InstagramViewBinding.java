/*
 * Image-and-text item binding that never shows the source-and-date line.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;

import com.lordatro.android.news.Resource;

class InstagramViewBinding extends ImageWithTextBinding {
    public InstagramViewBinding(final Context pContext, final Resource pResource) {
        super(pContext, pResource, false);
    }
}
