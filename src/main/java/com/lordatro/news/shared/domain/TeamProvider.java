/*
 * Supplies the list of available teams and stores the user's favorite team and list of favorite
 * teams. The team list is fetched over HTTP as a JSON array and kept in memory for one hour.
 * Favorites are kept as Team JSON in the app's private shared preferences and cached in static
 * fields; each setter clears its field so the next read reloads from preferences. refresh swaps a
 * stored favorite for a newer configuration of the same package, in both the single favorite and
 * the list.
 */
package com.lordatro.news.shared.domain;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lordatro.news.shared.util.AsyncResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamProvider {

    private static final String sPreferenceFavorite = "favorite-team";

    /**
     * Null means the favorite has not been read yet or was cleared after a write.
     */
    private static Team sFavorite;

    private static final String sPreferenceFavorites = "favorite-teams";

    private static List<Team> sFavorites;

    /**
     * Holds the available teams together with the epoch-millisecond time until which they stay
     * valid.
     */
    private static Pair<List<Team>, Long> sAvailableTeams;

    private static String suffix(final Context pContext) {
        return pContext.getPackageName().equals("com.lordatro.android.soccer.news.women") ? "/women" : "";
    }

    public static void teams(final Context pContext, final AsyncResponse<List<Team>, String> pResponse) {
        // While the current time is at or before the expiry, the cached list is returned at once
        // on the caller's thread. Otherwise the answer comes later through the request listeners.
        if (sAvailableTeams != null && sAvailableTeams.second >= System.currentTimeMillis()) {
            pResponse.onResponse(sAvailableTeams.first);
        } else {
            // The data host is a setting (system property data.host), so runs can point it elsewhere.
            teams(String.format("%s/teams%s.json", System.getProperty("data.host", "https://data.example"), suffix(pContext)), pContext, pResponse);
        }
    }

    private static void teams(final String pUrl, final Context pContext, final AsyncResponse<List<Team>, String> pResponse) {
        // Each fetch creates its own queue, and both the success and the error listener stop it.
        RequestQueue queue = Volley.newRequestQueue(pContext);
        Request<JSONArray> teams = new JsonArrayRequest(Request.Method.GET, pUrl, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                List<Team> teams = new ArrayList<>(response.length());
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Elements that are not JSON objects are skipped, so the list can be
                        // shorter than the array.
                        teams.add(new Team(response.getJSONObject(i)));
                    } catch (final JSONException pE) {
                    }
                }

                // The expiry is one hour after the reply arrives: a reply at t ms stays cached
                // until t + 3,600,000 ms.
                sAvailableTeams = Pair.create(teams, System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
                queue.stop();
                pResponse.onResponse(teams);

            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(final VolleyError pError) {
                queue.stop();
                pResponse.onError(pError.getMessage());
            }
        });

        // Up to 5 retries with the default timeout and backoff multiplier.
        teams.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
            5,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(teams);
    }

    public static Team favorite(final Context pContext) {
        // The stored JSON is parsed once and cached. If nothing is stored or parsing fails, null
        // is returned and nothing is cached, so the next call reads preferences again.
        if (sFavorite == null) {
            String json = pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE)
                .getString(sPreferenceFavorite, null);

            if (json == null) {
                return null;
            }

            try {
                sFavorite = new Team(new JSONObject(json));
            } catch (JSONException pE) {
                return null;
            }
        }

        return sFavorite;
    }

    /**
     * commit writes synchronously before the cache is cleared, so the next favorite(Context)
     * parses the JSON just stored.
     */
    public static void favorite(final Team pTeam, final Context pContext) {
        pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE)
            .edit()
            .putString(sPreferenceFavorite, pTeam.asJson())
            .commit();
        sFavorite = null;
    }

    public static List<Team> favorites(final Context pContext) {
        // Parses each stored JSON string and skips those that fail. If nothing parses, it falls
        // back to the single favorite. The result is sorted by name, and the same mutable list is
        // returned until a setter clears it.
        if (sFavorites == null) {
            List<Team> teams = new ArrayList<>();
            Set<String> favoriteTeams = pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE)
                .getStringSet(sPreferenceFavorites, Collections.<String>emptySet());
            for (String fav : favoriteTeams) {
                try {
                    teams.add(new Team(new JSONObject(fav)));
                } catch (JSONException e) {
                    // ignore
                }
            }

            if (teams.isEmpty()) {
                Team favorite = favorite(pContext);
                if (favorite != null) {
                    teams.add(favorite);
                }
            }

            Collections.sort(teams, TeamComparator.instance());

            sFavorites = teams;
        }

        return sFavorites;
    }

    public static void favorites(final List<Team> pFavorites, final Context pContext) {
        // The LinkedHashSet drops teams whose JSON is identical.
        Set<String> favorites = new LinkedHashSet<>();
        for (Team favorite : pFavorites) {
            favorites.add(favorite.asJson());
        }

        pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE)
            .edit()
            .putStringSet(sPreferenceFavorites, favorites)
            .commit();
        sFavorites = null;
    }

    public static void refresh(final JSONObject pTeamConfiguration, final Context pContext) {
        Team current = TeamProvider.favorite(pContext);

        Team update = new Team(pTeamConfiguration);
        // Returns early when no favorite is stored, when the JSON is unchanged, or when the update
        // is for another package.
        if (current == null || current.asJson().equals(update.asJson()) || !current.getPackageName().equals(update.getPackageName())) {
            return;
        }

        TeamProvider.favorite(update, pContext);

        // Edits the cached list in place. Team.equals matches on package, so indexOf finds the
        // first entry with the current package, and that entry is replaced. Writing the list back
        // also clears the cache.
        List<Team> teams = TeamProvider.favorites(pContext);
        for (Team team : teams) {
            if (!current.getPackageName().equals(team.getPackageName())) {
                continue;
            }

            teams.set(teams.indexOf(team), update);
            break;
        }

        TeamProvider.favorites(teams, pContext);
    }
}
