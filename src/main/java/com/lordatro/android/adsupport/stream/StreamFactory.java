/*
 * Builds stream providers: each public method creates a concrete provider and wraps it twice,
 * first in a logging layer and then in a backoff layer. Callers get a StreamProvider whose calls
 * pass through backoff, then logging, then the concrete provider.
 */
package com.lordatro.android.adsupport.stream;

import android.util.Log;
import android.view.View;

import com.lordatro.android.adsupport.Advertisement;
import com.lordatro.android.adsupport.BackoffProvider;
import com.lordatro.android.adsupport.LoggingProvider;

import java.util.ArrayList;
import java.util.List;

public class StreamFactory {

    public static StreamProvider facebook(final String pPlacement, final int pNumberOfAds) {
        return wrap(new FacebookStreamProvider(pPlacement, pNumberOfAds));
    }

    public static StreamProvider debug(final int pNumberOfAds) {
        return wrap(new DebugStreamProvider(pNumberOfAds));
    }

    private static StreamProvider wrap(final StreamProvider pProvider) {
        return new StreamBackoffProvider(new StreamLoggingProvider(pProvider));
    }

    /**
     * Adds no behaviour of its own; it only lets the generic BackoffProvider be handed out as a
     * StreamProvider.
     */
    static class StreamBackoffProvider extends BackoffProvider<List<Advertisement>> implements StreamProvider {

        public StreamBackoffProvider(final StreamProvider pWrapped) {
            super(pWrapped);
        }

    }

    static class StreamLoggingProvider extends LoggingProvider<List<Advertisement>> implements StreamProvider {

        StreamLoggingProvider(final StreamProvider pWrapped) {
            super(pWrapped);
        }

        @Override
        protected List<Advertisement> createLoggingWrapper(final List<Advertisement> pResult) {
            // Builds a parallel list of the same size whose items delegate to the originals,
            // adding logs around view and release.
            List<Advertisement> wrapped = new ArrayList<>(pResult.size());
            for (final Advertisement advertisement : pResult) {
                wrapped.add(new Advertisement() {
                    @Override
                    public View view() {
                        debug("View requested for advertisement created by " + mWrapped);
                        // An exception from the wrapped view is logged and replaced by an empty
                        // View on the inherited mCurrentActivity, so a failing ad shows as blank
                        // instead of propagating.
                        try {
                            return advertisement.view();
                        } catch (Exception e) {
                            Log.e("advertisement", String.format("Creating view for provider %s failed with %s. Defaulting to empty view", mWrapped, e), e);
                            return new View(mCurrentActivity);
                        }
                    }

                    @Override
                    public void resume() {
                        // Resume and pause pass straight through without logging.
                        advertisement.resume();
                    }

                    @Override
                    public void pause() {
                        advertisement.pause();
                    }

                    @Override
                    public void release() {
                        debug("Release requested for advertisement created by " + mWrapped);
                        advertisement.release();
                    }

                    @Override
                    public String toString() {
                        // The delegate is printed too, so logs tie each wrapper to its ad.
                        return super.toString() + "(wrapped="+advertisement+")";
                    }
                });
            }
            return wrapped;
        }
    }


}
