package com.lordatro.android.adsupport;

import android.app.Activity;
import android.util.Log;

import com.lordatro.android.common.ExecuteSupport;
import com.lordatro.android.common.utils.DeviceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @param <P> the type of the advertisements' provider
 * @param <V> the type of the advertisement view
 * 
 */
public abstract class AdSupport<P extends AdvertisementProvider<V>, V> extends ExecuteSupport {

	/**
	 * Providers are taken one at a time through next(), which gives null once the iterator is
	 * exhausted.
	 */
	private final Iterator<P> mProviders;

	/**
	 * The default refresh time of 60 seconds
	 */
	protected int mDefaultRefreshTime = 60;

	/**
	 * The refresh delay of 30 seconds, used on resume when
	 * advertisements are already present
	 */
	protected int mRetryAfter = 30;

	/**
	 * The current activity to which this class is associated
	 */
	protected final Activity mActivity;

	private Task mTask;

	/**
	 * If this support is enabled in the application
	 */
	protected boolean mEnabled;

	private long mLastRefresh = 0;


	public AdSupport(final Activity pActivity, final Iterator<P> pProviders) {
		mActivity = pActivity;
		mProviders = pProviders;
		// The support is off without an activity or on an emulator. onResume and
		// onConfigurationChanged then do nothing, but onPause and onDestroy still run.
		mEnabled = (pActivity != null) && !DeviceUtil.isEmulator();
	}


	public final boolean isEnabled() {
		return mEnabled;
	}


	protected final P next() {
		return mProviders.hasNext() ? mProviders.next() : null;
	}


	/**
	 * Should be call when the activity associated to this ad support
	 * gets resumed
	 */
	public void onResume() {
		if(isEnabled()) {
			Log.d("advertisement", "Resuming " + getClass());
			resume();
			// With the defaults, the delay is 0 (refresh now) unless a refresh ran in the last 60
			// s, which gives 15 s. Existing ads always give 30 s, overriding both.
			int refreshTime = 0;
			//if the last refresh happened less than the default refresh time ago,
			//wait a quarter of the default refresh time before the next refresh
			if(mLastRefresh > 0 && mLastRefresh + mDefaultRefreshTime * 1000 > System.currentTimeMillis()) {
				refreshTime = mDefaultRefreshTime / 4;
			}
			if(hasAdvertisements()) {
				refreshTime = mRetryAfter;
			}
			refresh(refreshTime);
		} else {
			Log.d("advertisement", getClass() + " is not enabled, so no need to refresh the ad");
		}
	}


	public void onConfigurationChanged() {
		if(isEnabled()) {
			// The current ad is released before a new one is built for the new configuration.
			release();
			refreshAdvertisement();
		}
	}


	/**
	 * Should be call when the activity associated to this ad support
	 * gets paused
	 */
	public void onPause() {
		Log.d("advertisement", "Pausing " + getClass());
		// The pending refresh is stopped first so it cannot fire while paused.
		stopTask();
		pause();
	}


	private void stopTask() {
		if(mTask != null) {
			mTask.stop();
			mTask = null;
		}
	}


	/**
	 * Should be call when the activity associated to this ad support
	 * gets destroyed
	 */
	public void onDestroy() {
		Log.d("advertisement", "Destroying " + getClass());
		stopTask();
		release();
	}


	/**
	 * At most one refresh is ever scheduled, because any earlier task is stopped first. The delay
	 * is in seconds.
	 */
	protected synchronized void refresh(final int pDelay) {
		if(mTask != null) {
			mTask.stop();
		}
		mTask = execute(new Runnable() {
			@Override
			public void run() {
				refreshAdvertisement();
				// This is set only after refreshAdvertisement returns, so a throwing refresh
				// leaves it unchanged. 0 means never refreshed.
				mLastRefresh = System.currentTimeMillis();
			}
		}, pDelay, TimeUnit.SECONDS);
	}


	protected abstract void refreshAdvertisement();


	protected abstract boolean hasAdvertisements();


	protected abstract void pause();


	/**
	 * Called when the activity hosting this element gets resumed
	 */
	protected abstract void resume();


	/**
	 * Called when the activity hosting this element gets destroyed
	 * or its configuration changes
	 */
	protected abstract void release();

	/**
	 * Cycles without end by calling elements() again whenever the current list is used up. It
	 * stops only when elements() gives null or an empty list.
	 */
	public static abstract class RefreshIterator<E> implements Iterator<E> {
		private Iterator<E> mIterator;

		protected abstract List<E> elements();


		@Override
		public boolean hasNext() {
			//Return true if there are more elements to be
			//iterated in the current iterator
			if(mIterator == null || !mIterator.hasNext()) {
				//otherwise if a current iterator exists
				//it means that we previously iterated all the elements
				//so create a new list of elements and iterator
				List<E> elements = elements();
				if(elements == null || elements.isEmpty()) {
					return false;
				} else {
					mIterator = elements.iterator();
				}
			}
			return mIterator.hasNext();
		}


		@Override
		public E next() {
			//if there are more elements, return the next one
			//otherwise, we're done
			if(hasNext()) {
				//Fetch the next
				E advertisement = null;
				try {
					// Any exception from the underlying iterator is swallowed, so next() can
					// return null even after hasNext() was true.
					advertisement = mIterator.next();
				} catch(Exception e) {
					//ignored, null is returned
				}
				return advertisement;
			}
			return null;
			
		}


		/**
		 * Does nothing and throws nothing.
		 */
		@Override
		public void remove() {
			//Nothing to do
		}

	}

}
