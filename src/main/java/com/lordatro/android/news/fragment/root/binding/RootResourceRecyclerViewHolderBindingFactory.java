/*
 * Chooses the ViewHolder class for a resource based on its root resource. It also holds the
 * large-image feed setting in a static field shared by every caller. That value is read from
 * preferences once and kept until `reset` clears it.
 */
package com.lordatro.android.news.fragment.root.binding;

import android.content.Context;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.lordatro.android.news.Resource;

import java.util.concurrent.atomic.AtomicBoolean;

public class RootResourceRecyclerViewHolderBindingFactory {

    /**
     * Null means the setting has not been read yet.
     */
    private static AtomicBoolean mUseLargeImagesInFeed;

    public static void reset () {
        // The next `useLargeImagesInFeed` call reads the preferences again.
        mUseLargeImagesInFeed = null;
    }

    public static boolean useLargeImagesInFeed (final Context pContext) {
        if (null == mUseLargeImagesInFeed) {
            // API level 31 always uses large images
            if (Build.VERSION_CODES.S != Build.VERSION.SDK_INT) {
                // Reads the default-preferences key and falls back to "useLargeImages" in the
                // "settings.feed" file, which itself defaults to true. Example: neither stored
                // gives true.
                mUseLargeImagesInFeed = new AtomicBoolean(
                        PreferenceManager.getDefaultSharedPreferences(pContext).getBoolean(
                                "preferences.feed.largeImages",
                                pContext.getSharedPreferences("settings.feed", Context.MODE_PRIVATE).getBoolean("useLargeImages", true))
                );
            } else {
                mUseLargeImagesInFeed = new AtomicBoolean(true);
            }
        }

        return mUseLargeImagesInFeed.get();
    }

    public static RootResourceRecyclerViewHolderBinding createViewBinderFor (final Context pContext, final Resource pResource) {
        final Resource root;

        // A non-root resource is mapped by its root's type, but the holder still gets the original
        // resource.
        if (pResource.isRootResource()) {
            root = pResource;
        } else {
            root = pResource.getRootResource();
        }

        switch (root) {
            case NEWS:
                return new NewsItemViewBinding(pContext, pResource, useLargeImagesInFeed(pContext));
            case SPONSORED2:
                return new SponsoredViewBinding(pContext, pResource);
            case AFFILIATE_LINKS:
                return new AffiliateViewBinding(pContext, pResource);
            case INSTAGRAM:
                return new InstagramViewBinding(pContext, pResource);
            case SQUAD:
                return new SquadViewBinding(pContext, pResource);
            case LIVE2:
                return new FixtureViewBinding(pContext, pResource);
            case RESULT:
            case FIXTURE:
                return new TeamFixtureRootResourceWrapper(pContext, pResource);
            default:
                // Any root without a case here throws, including a null-free but unlisted value.
                throw new IllegalArgumentException("Resource " + pResource + " not supported");
        }
    }
}
