/*
 * Enumerates the app's content types: root tabs with a TTL and a tab title string, virtual
 * resources with zero for both, and item resources that point to a root and copy its TTL and
 * title. safeValueOf turns names from team data into constants without throwing.
 */
package com.lordatro.android.news;

import com.lordatro.android.news.common.R;

import java.util.Locale;

public enum Resource {
	HOME(6L, R.string.tab_home),
	NEWS(15L, R.string.tab_news),
	INSTAGRAM(30L, R.string.tab_instagram),

	LIVE2(2L, R.string.tab_live),
	FIXTURE(30L, R.string.tab_fixture),
	RESULT(30L, R.string.tab_results, true),
	TABLE(30L, R.string.tab_table),
	/**
	 * 60 * 24 * 7 = 10080, far above the other tabs' values of 2 to 30.
	 */
	SQUAD(60L * 24L * 7L, R.string.tab_squad),

	/**
	 * Virtual resources have no tab title and a zero TTL. RESULT is the one tab that is also
	 * marked virtual.
	 */
	SPONSORED2(0, 0, true),
	AFFILIATE_LINKS(0, 0, true),
	configuration2(0, 0, true),

	/**
	 * Item constants borrow their root's TTL and title string. Their virtual flag keeps its
	 * default of false.
	 */
	NEWS_ITEM(NEWS),
	VIDEO_ITEM(NEWS),
	SQUAD_ITEM(SQUAD),
	FIXTURE_ITEM(FIXTURE),
	RESULT_ITEM(RESULT),
	TABLE_ITEM(TABLE),
	GALLERY_ITEM(NEWS),
	INSTAGRAM_ITEM(INSTAGRAM),
	LIVE_ITEM(LIVE2);

	private boolean mIsVirtualResource;

	private final long mTTL;
	private final int mResourceIdentifier;
	private final Resource mRootResource;
	private final boolean mIsRootResource;

	Resource(long pTTL, int pResourceIdentifier) {
		this(pTTL, pResourceIdentifier, false);
	}

	Resource(long pTTL, int pResourceIdentifier, boolean pIsVirtualResource) {
		mTTL = pTTL;
		mIsVirtualResource = pIsVirtualResource;
		// A root constant is its own root, so getRootResource never returns null.
		mRootResource = this;
		mIsRootResource = true;
		mResourceIdentifier = pResourceIdentifier;
		mIsVirtualResource = pIsVirtualResource;
	}

	Resource(Resource pRootResource) {
		mRootResource = pRootResource;
		mTTL = pRootResource.getTTL();
		mIsRootResource = false;
		mResourceIdentifier = pRootResource.mResourceIdentifier;
	}

	/**
	 * Trims and upper-cases the name; configuration2, the one lower-case constant, is matched in
	 * any case. A null or unknown name gives null instead of an exception.
	 */
	public static Resource safeValueOf(final String pName) {
		Resource resource = null;

		if (pName != null) {
			try {
				// E.g. " news_item " becomes NEWS_ITEM, and "CONFIGURATION2" becomes
				// configuration2. For an unknown name, valueOf's exception is caught and null is
				// kept.
				resource = Resource.valueOf(configuration2.name().equalsIgnoreCase(pName.trim()) ? configuration2.name() : pName.trim().toUpperCase(Locale.ROOT));
			} catch (Exception pException) {
				//It's okay :)
			}
		}
		return resource;
	}

	public boolean isVirtualResource() {
		return mIsVirtualResource;
	}

	public int getResourceIdentifier() {
		return mResourceIdentifier;
	}

	public long getTTL() {
		return mTTL;
	}

	public Resource getRootResource() {
		return mRootResource;
	}

	public boolean isRootResource() {
		return mIsRootResource;
	}
}
