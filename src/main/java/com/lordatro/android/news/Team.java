/*
 * Wraps a shared-domain team and keeps the app's current team in a static field. That field is
 * filled lazily from the stored favorite or replaced by changeTeam. The constructor turns the
 * prototype's name-to-URI map into a map keyed by Resource, which getUrisFor and supports then
 * read. Changing teams also stores the favorite, flushes ResourceCache and can restart the app at
 * WelcomeActivity.
 */
package com.lordatro.android.news;

import android.content.Context;
import android.content.Intent;

import com.lordatro.android.core.StorageUtils;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.news.module.setup.FirstTimeSettingsActivity;
import com.lordatro.news.module.welcome.WelcomeActivity;
import com.lordatro.news.shared.domain.TeamProvider;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Team {
	/**
	 * Holds only names that safeValueOf recognises, mapped to the prototype's lists as given.
	 */
	private final Map<Resource, List<String>> mResources;
	private final com.lordatro.news.shared.domain.Team mPrototype;

	private static Team mCurrentTeam;

	private Team(final com.lordatro.news.shared.domain.Team pPrototype, Context pContext) {
		mPrototype = pPrototype;
		mResources = new HashMap<>();

		for (Map.Entry<String, List<String>> entry : pPrototype.getResources().entrySet()) {
			// Unknown names give null and are skipped, so one bad key does not fail the whole
			// team.
			Resource resource = Resource.safeValueOf(entry.getKey());

			if (resource == null) {
				continue;
			}

			// When App.hideFeatures is on, SQUAD and INSTAGRAM are left out, so supports reports
			// false for them.
			if (App.hideFeatures(pContext)) {
				if (!shouldBeRemovedIfWeAreHiding(resource)) {
					mResources.put(resource, entry.getValue());

					if (resource.equals(Resource.FIXTURE)) {
						// RESULT reuses the fixture URI list. An explicit RESULT key in the
						// prototype and this put overwrite each other in the map's iteration
						// order.
						mResources.put(Resource.RESULT, entry.getValue());
					}
				}
			} else {
				mResources.put(resource, entry.getValue());

				if (resource.equals(Resource.FIXTURE)) {
					mResources.put(Resource.RESULT, entry.getValue());
				}
			}
		}
	}

	public String getName() {
		return mPrototype.getName();
	}

	public String getCountry() {
		return mPrototype.getCountry();
	}

	/**
	 * Never null: an unsupported resource gives an empty immutable list.
	 */
	public List<String> getUrisFor(final Resource pResource) {
		List<String> result = mResources.get(pResource);

		if (result == null) {
			return Collections.emptyList();
		}
		return result;
	}

	public boolean supports(Resource pResource) {
		return mResources.containsKey(pResource);
	}

	public static void changeTeam(final Context pContext, final com.lordatro.news.shared.domain.Team pPrototype) {
		changeTeam(pContext, pPrototype, true);
	}

	public static void store(final Context pContext, final com.lordatro.news.shared.domain.Team pFavorite, final List<com.lordatro.news.shared.domain.Team> pOthers) {
		TeamProvider.favorites(pOthers, pContext);
		// With no favorite, the first team of pOthers is used. If that list is also empty, get
		// throws IndexOutOfBoundsException.
		changeTeam(pContext, pFavorite == null ? pOthers.get(0) : pFavorite);
	}

	public static void changeTeam(final Context pContext, final com.lordatro.news.shared.domain.Team pPrototype, final boolean pBootstrapApplication) {
		mCurrentTeam = new Team(pPrototype, pContext);
		TeamProvider.favorite(pPrototype, pContext);
		// Cached resources belong to the previous team, so the cache is flushed after the new team
		// is set.
		ResourceCache.flush();

		if (pBootstrapApplication) {
			Intent intent = new Intent(pContext, WelcomeActivity.class);
			// NEW_TASK with CLEAR_TASK drops the existing activity stack, so screens built for the
			// old team are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			pContext.startActivity(intent);
		}
	}

	private static Team unsafeGetTeam(final Context pContext) throws IllegalArgumentException {
		if (mCurrentTeam == null) {
			com.lordatro.news.shared.domain.Team team = TeamProvider.favorite(pContext);

			if (team == null) {
				throw new IllegalArgumentException("No favorite team selected");
			}

			mCurrentTeam = new Team(team, pContext);
		}
		return mCurrentTeam;
	}

	/**
	 * With no favorite stored, this opens FirstTimeSettingsActivity and returns null. Callers get
	 * null until a team is chosen.
	 */
	public static Team getTeam(final Context pContext) {
		try {
			return unsafeGetTeam(pContext);
		} catch (IllegalArgumentException pException) {
			pContext.startActivity(new Intent(pContext, FirstTimeSettingsActivity.class));
		}
		return null;
	}

	private static boolean shouldBeRemovedIfWeAreHiding(final Resource pResource) {
		switch (pResource) {
			case SQUAD:
			case INSTAGRAM:
				return true;
			default:
				return false;
		}
	}

	public File getCacheDirectory(final Context pContext) {
		// The name's bytes are read as one unsigned number and printed in hex, padded with zeros
		// to at least 40 digits. E.g. "AB" (0x41 0x42) gives 36 zeros followed by 4142. The bytes
		// follow the default charset.
		return new File(StorageUtils.getCacheDirectory(pContext), String.format("%040x", new BigInteger(1, getName().getBytes(Charset.defaultCharset()))));
	}

	public String getIcon() {
		return mPrototype.getIcon();
	}

	public static boolean enableForScreenshots() {
		return false;
	}
}
