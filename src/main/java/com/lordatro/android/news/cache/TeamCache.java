/*
 * Stores the current team's resource content on disk as JSON array text in the team's "resources"
 * cache directory, and converts it to and from lists of JSON objects. It accepts three fixed
 * resource names, plus any resource the team supports. Each entry's lifetime is the resource's TTL
 * times 60.
 */
package com.lordatro.android.news.cache;

import android.content.Context;

import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.cache.PersistentCache;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamCache extends PersistentCache<List<JSONObject>> {
    private Team mTeam;

    public TeamCache(final Context pContext) {
        mTeam = Team.getTeam(pContext);
        setCacheDirectory(new File(Team.getTeam(pContext).getCacheDirectory(pContext), "resources"));
    }

    @Override
    protected boolean supports(final String pName) {
        // These three names are always cached, whether or not the team supports them.
        if (Resource.configuration2.name().equals(pName) ||
                Resource.SPONSORED2.name().equals(pName)||
                Resource.AFFILIATE_LINKS.name().equals(pName)) {
            return true;
        }
        try {
            // A name that is no Resource constant makes valueOf throw, and the method returns
            // false.
            return mTeam.supports(Resource.valueOf(pName));
        } catch (IllegalArgumentException lIAException) {
            // ignore
        }
        return false;
    }

    @Override
    protected List<JSONObject> transform(final String pInput) {
        try {
            return JSONUtil.toList(new JSONArray(pInput));
        } catch (JSONException e) {
            // Stored text that fails to parse gives an empty list instead of an error.
            return JSONUtil.toList(new JSONArray());
        }
    }

    @Override
    protected String transform(final List<JSONObject> pValue) {
        return pValue.toString();
    }

    @Override
    protected long getTTL(final String pKey) {
        // A TTL of 5 gives 300. A key that is no Resource constant throws IllegalArgumentException
        // from valueOf.
        return Resource.valueOf(pKey).getTTL() * 60L;
    }
}
