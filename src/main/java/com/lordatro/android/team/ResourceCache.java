/*
 * Keeps process-wide static state: a TeamCache of JSON lists keyed by Resource name, a set of
 * hidden sources and a list of favorites, with the last two mirrored into the "settings" shared
 * preferences. Each public entry point calls initialize first, which builds the cache and reloads
 * filters and favorites once per flush. load and refresh either hand a fresh cached entry to the
 * CacheListener or fetch the resource with Volley, trying the team's URLs one after another.
 * Successful responses are split, sorted or fanned out into cache entries by addToCache, and the
 * listener then gets the stored list through get. When every URL fails, the error listener serves
 * whatever is cached and may probe connectivity.
 */
package com.lordatro.android.team;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lordatro.android.common.JSONUtil;
import com.lordatro.android.common.SafeAsyncTask;
import com.lordatro.android.common.cache.Cache;
import com.lordatro.android.core.DeviceUtils;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.news.LiveUtils;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.Team;
import com.lordatro.android.news.cache.CacheListener;
import com.lordatro.android.news.cache.TeamCache;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.android.news.common.network.volley.VolleyClient;
import com.lordatro.news.shared.domain.TeamProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cache of resources
 *
 */
public class ResourceCache {
    private static String TAG = "ResourceCache";

    /**
     * Built lazily by initialize; stays null if TeamCache construction throws, which is why get
     * and getConfiguration check for null.
     */
    private static Cache<String, List<JSONObject>> mCache;
    /**
     * True means initialize must rebuild; it is cleared only after TeamCache is constructed, and
     * flush sets it again.
     */
    private static final AtomicBoolean mCacheMustBeInitialised = new AtomicBoolean(true);
    /**
     * Sources the user hid; filterBySource drops items whose "source" is in this set. The TreeSet
     * keeps entries sorted and free of duplicates.
     */
    private static Set<String> sFilteredSources = new TreeSet<>();
    /**
     * Notified after setFilters or addFilter change the set.
     */
    private static List<FilterListener> mFilterListeners = new LinkedList<FilterListener>();

    /**
     * Favorites in insertion order, saved as one JSON array string under the "favorites" key.
     */
    private static List<JSONObject> sFavorites = new ArrayList<>();

    public interface FilterListener{
        void filtersChanged();
    }

    /**
     * The body runs once per flush cycle. Any throwable, such as malformed favorites JSON, is
     * logged and swallowed. Because the flag is cleared right after the cache is built, a failure
     * while reading preferences leaves the cache usable but filters or favorites only partly
     * loaded, and no retry happens until the next flush.
     */
    public static synchronized void initialize(final Context pContext){
        if (mCacheMustBeInitialised.get()) {
            synchronized (mCacheMustBeInitialised){
                if (mCacheMustBeInitialised.get()) {
                    try {
                        mCache = new TeamCache(pContext);
                        mCacheMustBeInitialised.set(false);
                        // A new set is assigned here, so a set returned by getFilters before a
                        // flush is no longer the one filterBySource consults.
                        sFilteredSources = new TreeSet<>();
                        sFilteredSources.addAll(pContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getStringSet("filter", new TreeSet<String>()));

                        // A null value means favorites were never saved, and the in-memory list is
                        // then left as it is.
                        final String favourites = pContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("favorites", null);
                        if(favourites != null){
                            // Cleared before re-adding so that reinitializing after a flush does
                            // not duplicate entries.
                            sFavorites.clear();
                            JSONArray jsonArray = new JSONArray(favourites);
                            for(int i = 0; i < jsonArray.length(); i++){
                                sFavorites.add(jsonArray.getJSONObject(i));
                            }
                        }
                    } catch(Throwable e){
                        Log.e("error", "Initialize cache", e);
                    }
                }
            }
        }
    }

    public static void add(final FilterListener pListener) {
        mFilterListeners.add(pListener);
    }

    public static void remove(final FilterListener pListener){
        mFilterListeners.remove(pListener);
    }

    private static void notifyFilterListeners(){
        for(final FilterListener pl : mFilterListeners) {
            pl.filtersChanged();
        }
    }

    /**
     * Returns the live set, not a copy. Changes made through it skip persistence and listener
     * notification.
     */
    public static Set<String> getFilters(final Context pContext){
        initialize(pContext);
        return sFilteredSources;
    }

    /**
     * Replaces the whole set, persists it and only then notifies listeners, so each listener reads
     * the new values.
     */
    public static void setFilters(final List<String> pFilters, final Context pContext){
        sFilteredSources.clear();
        sFilteredSources.addAll(pFilters);
        pContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putStringSet("filter", sFilteredSources).apply();
        notifyFilterListeners();
    }

    /**
     * Adding a source that is already present changes nothing in the set, but listeners are still
     * notified.
     */
    public static void addFilter(final String pSource, final Context pContext){
        initialize(pContext);
        sFilteredSources.add(pSource);
        pContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putStringSet("filter", sFilteredSources).apply();
        notifyFilterListeners();
    }

    /**
     * Sets "favorite": true on the passed object itself, so every holder of that instance sees the
     * flag. The whole list is rewritten to preferences on each call.
     */
    public static void addFavorite(final JSONObject pFavorite, final Context pContext){
        initialize(pContext);
        JSONUtil.put(pFavorite, "favorite", Boolean.TRUE);
        sFavorites.add(pFavorite);
        storeFavorites(pContext);
    }

    /**
     * List removal uses JSONObject equality, which is object identity. Only the same instance that
     * was added, or loaded by initialize, is removed.
     */
    public static void removeFavorite(final JSONObject pFavorite, final Context pContext){
        initialize(pContext);
        JSONUtil.put(pFavorite, "favorite", Boolean.FALSE);
        sFavorites.remove(pFavorite);
        storeFavorites(pContext);
    }

    private static void storeFavorites(Context pContext) {
        // lets save the favorites
        JSONArray jsonArray = new JSONArray();

        // put at index length() appends, so the saved array keeps list order.
        for(final JSONObject jsonObject : sFavorites){
            try{
                jsonArray.put(jsonArray.length(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("favorites", jsonArray.toString()).apply();
    }

    /**
     * With no filters, the input list itself is returned. Otherwise a new list keeps items with no
     * source or an unfiltered source. Example: with filters {"bbc"} and sources bbc, null and sky,
     * the null and sky items are kept.
     */
    public static List<JSONObject> filterBySource(final List<JSONObject> pOriginal) {
        if (sFilteredSources.isEmpty()) {
            return pOriginal;
        }

        final List<JSONObject> output = new LinkedList<JSONObject>();

        for (final JSONObject json : pOriginal) {
            String source = JSONUtil.getString(json, "source");

            if (source == null || !sFilteredSources.contains(source)) {
                output.add(json);
            }
        }

        return output;
    }

    /**
     * Entries are cleared, and the flag makes the next initialize replace mCache and reload
     * preferences.
     */
    public static void flush() {
        if (mCache != null) {
            mCache.clear();
        }

        mCacheMustBeInitialised.set(true);
    }

    public static void load(final Context pContext, final Resource pResource, final CacheListener pCacheListener) {
        load(pContext, pResource, pCacheListener, false);
    }

    /**
     * There are three cases. A fresh entry without force is given to the listener from a task's
     * post-execute callback rather than inside load. A stale entry without force is given to the
     * listener synchronously, and then the network fetch starts, so the listener can be called
     * twice. A missing entry, or a forced load, goes to the network only.
     */
    private static void load(final Context pContext, final Resource pResource, final CacheListener pCacheListener, final boolean pForceRefresh) {
        initialize(pContext);

        final Cache.CacheEntry<List<JSONObject>> entry = mCache.get(pResource.name());

        if (entry != null && !entry.isExpired() && !pForceRefresh) {
            Log.d(TAG, "We were asked to load "
                    + pResource + ", but the resource is already cached so no need to do anything");

            new SafeAsyncTask<Void, Void, Void>() {
                @Override
                protected void safeOnPostExecute(Void aVoid) {
                    super.safeOnPostExecute(aVoid);
                     pCacheListener.refreshed(pResource, entry.value());
                }
            }.execute();


        } else {
            Log.d(TAG, "We were asked to load "
                    + pResource + ". The resource is out-of-date so spawning a task");

            if (entry != null && !pForceRefresh) {
                Log.d(TAG, "We have cached content. Display the cached content before spawing the task");

                pCacheListener.refreshed(pResource, entry.value());
            }

            // The same iterator is passed on to every retry, so each URL is tried at most once per
            // load.
            Iterator<String> iterator = Team.getTeam(pContext).getUrisFor(pResource).iterator();

            load(iterator, pContext, pResource, pCacheListener);
        }
    }

    /**
     * Requests the next URL. Error listeners call back here while URLs remain, so attempts run one
     * at a time in list order. If the iterator is empty, nothing is requested and the listener is
     * not called.
     */
    private static void load(final Iterator<String> pUrls, final Context pContext, final Resource pResource, final CacheListener pCacheListener) {
        if (pUrls.hasNext()) {
            final String url = pUrls.next();
            @SuppressWarnings("unchecked")
            final Request request;

            // SQUAD and LIVE2 answer with bare JSON arrays stored under the requested resource.
            // Every other resource expects an object whose lowercase keys name resources, so one
            // response can fill several entries.
            switch (pResource) {
                case SQUAD:
                case LIVE2:
                    request =
                            new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray pResponse) {
                                    // The response is stored first and then read back through get,
                                    // so the listener sees the processed form, for example LIVE2
                                    // after sorting.
                                    addToCache(pResource, pResponse, pContext);

                                    Log.d(TAG, "Resource "+pResource+" added to cache");

                                    pCacheListener.refreshed(pResource, get(pResource, pContext));
                                }
                            }, new DefaultErrorListener(pCacheListener, pResource, pContext, false) {
                                @Override public void onErrorResponse(VolleyError pError) {
                                    if (pUrls.hasNext()) {
                                        load(pUrls, pContext, pResource, pCacheListener);
                                    } else {
                                        super.onErrorResponse(pError);
                                    }
                                }
                            });
                    break;
                default:
                    request =
                            new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject pResponse) {
                                    Log.d(TAG, "Multi resource");
                                    for(Resource resource : Resource.values()){
                                        // Example: {"news":[...],"fixture":[...]} fills NEWS and
                                        // splits fixture into FIXTURE and RESULT. Keys that match
                                        // no resource are ignored. Locale.ROOT keeps lowercasing
                                        // independent of the device locale.
                                        JSONArray jsonArray = pResponse.optJSONArray(resource.name().toLowerCase(Locale.ROOT));

                                        if(jsonArray != null) {
                                            addToCache(resource, jsonArray, pContext);

                                            Log.d(TAG, "Resource "+resource+" added to cache");
                                        }
                                    }

                                    // If the response lacked the requested key, get returns the
                                    // older entry or an empty list.
                                    pCacheListener.refreshed(pResource, get(pResource, pContext));
                                }
                            }, new DefaultErrorListener(pCacheListener, pResource, pContext, true) {
                                @Override public void onErrorResponse(VolleyError pError) {
                                    // Remaining URLs are tried silently; the default error
                                    // handling runs only after the last one fails.
                                    if (pUrls.hasNext()) {
                                        load(pUrls, pContext, pResource, pCacheListener);
                                    } else {
                                        super.onErrorResponse(pError);

                                        pCacheListener.refreshed(pResource, get(pResource, pContext, true));
                                    }
                                }
                            }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    // Copied into a mutable map before the identifying headers are
                                    // added.
                                    Map<String, String> headers = new HashMap<>(super.getHeaders());

                                    headers.put("app-packagename", pContext.getPackageName());
                                    headers.put("app-team", Team.getTeam(pContext).getName());
                                    headers.put("device-id", DeviceUtils.getDeviceId(pContext));

                                    return headers;
                                }
                            };
            }

            // First timeout of 10 s, with up to 2 retries. With a backoff multiplier of 1, Volley
            // doubles the timeout on each retry (10 s, 20 s, 40 s) before the error listener moves
            // on to the next URL.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.f));
            // Lets Volley's own HTTP cache keep the response; this is separate from TeamCache.
            request.setShouldCache(true);

            Log.d(TAG, "loading "+pResource);
            Log.d(TAG, "Requesting "+request.getUrl());

            VolleyClient.instance(pContext).cachingRequest(request);
        }
    }

    /**
     * Forced load: a fresh entry is bypassed and no stale content is shown first.
     */
    public static void refresh(final HomeActivity pTeamActivity, final Resource pResource, final CacheListener pCacheListener) {
        load(pTeamActivity, pResource, pCacheListener, true);
    }

    /**
     * Expired content is included, so callers get old data rather than nothing.
     */
    public static List<JSONObject> get(final Resource pResource, final Context pContext) {
        return get(pResource, pContext, true);
    }

    public static boolean contains(final Resource pResource, final Context pContext) {
        initialize(pContext);

        return mCache.contains(pResource.name());
    }

    /**
     * Returns an empty object rather than null when the cache or entry is missing or no name
     * matches, so callers can use opt* accessors directly.
     */
    public static JSONObject getConfiguration(final String pConfigurationKey, final Context pContext) {
        initialize(pContext);

        if (mCache == null) {
            return new JSONObject();
        }
        return getConfiguration(pConfigurationKey);
    }

    /**
     * Scans the configuration2 entry, without checking expiry, for the first object whose "name"
     * equals the key. Example: for [{"name":"team"},{"name":"ads"}] and the key "ads", the second
     * object is returned.
     */
    private static JSONObject getConfiguration(String pConfigurationKey) {
        Cache.CacheEntry<List<JSONObject>> entry = mCache.get(Resource.configuration2.name());

        if (entry == null) {
            return new JSONObject();
        }
        for (int i=0; i < entry.value().size(); i++) {
            JSONObject configuration = entry.value().get(i);
            if (pConfigurationKey.equals(configuration.optString("name"))) {
                return configuration;
            }
        }
        return new JSONObject();
    }

    /**
     * Returns an empty list when the cache is missing, the entry is missing, or the entry is
     * expired and expired content is excluded. Otherwise it returns the cached value.
     */
    public static List<JSONObject> get(final Resource pResource, final Context pContext, boolean pIncludeExpiredContent) {
        initialize(pContext);

        if (mCache == null) {
            return new ArrayList<JSONObject>();
        }

        final Cache.CacheEntry<List<JSONObject>> entry = mCache.get(pResource.name());

        if (entry == null) {
            return new ArrayList<JSONObject>(); //Todo: is an empty list better than null?
        } else if (entry.isExpired() && !pIncludeExpiredContent) {
            return new ArrayList<JSONObject>();
        } else {
            return entry.value();
        }
    }

    private static void addToCache(Resource pResource, JSONArray pValue, final Context pContext) {
        final List<JSONObject> listValue = JSONUtil.toList(pValue);

        // FIXTURE responses are split by score: a blank or missing score goes to FIXTURE, anything
        // else to RESULT.
        if (pResource == Resource.FIXTURE) {
            final List<JSONObject> fixtures = new ArrayList<JSONObject>(pValue.length());
            final List<JSONObject> results = new ArrayList<JSONObject>(pValue.length());

            // Example: A with score "", B with score "2-1" and C with score "0-0" give FIXTURE [A]
            // and, after the reverse, RESULT [C, B].
            for (final JSONObject event : listValue) {
                if (StringUtils.isBlank(JSONUtil.getString(event, "score"))) {
                    fixtures.add(event);
                } else {
                    results.add(event);
                }
            }
            Collections.reverse(results);
            reallyAddToCache(Resource.FIXTURE.name(), fixtures);
            reallyAddToCache(Resource.RESULT.name(), results);
        } else if (pResource == Resource.LIVE2) {
            reallyAddToCache(pResource.name(), LiveUtils.sort(listValue));
        } else if (pResource == Resource.configuration2)   {
            // Stored before the lookup because getConfiguration reads from the cache.
            reallyAddToCache(pResource.name(), listValue);

            JSONObject team = getConfiguration("team");
            JSONObject teamConfiguration = team.optJSONObject("configuration");
            // Only a non-empty "configuration" object inside the "team" entry triggers a
            // TeamProvider refresh.
            if (teamConfiguration != null && teamConfiguration.length() > 0) {
                TeamProvider.refresh(teamConfiguration, pContext);
            }
        } else {
            reallyAddToCache(pResource.name(), listValue);
        }
    }

    /**
     * Fallback used once every URL has failed. It reports the cached list, expired content
     * included, so earlier data stays visible.
     */
    private static class DefaultErrorListener implements Response.ErrorListener {
        private final CacheListener mCacheListener;
        private final Resource mResource;
        private final Context mContext;
        /**
         * True only for the object (multi-resource) requests, so only those failures can start a
         * connectivity probe.
         */
        private boolean mCheckNetworkConnection;

        private DefaultErrorListener(CacheListener pCacheListener, Resource pResource, Context pContext, boolean pCheckNetworkConnection) {
            mCacheListener = pCacheListener;
            mResource = pResource;
            mContext = pContext;
            mCheckNetworkConnection = pCheckNetworkConnection;
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            Cache.CacheEntry<List<JSONObject>> entry;
            List<JSONObject> result = ResourceCache.get(mResource, mContext);

            if (mCheckNetworkConnection) {
                entry = mCache.get(Resource.NEWS.name());

                // The probe runs only when NEWS was never cached or was last modified over 3 hours
                // ago. Example: NEWS updated one hour ago means no probe, and the listener just
                // gets cached data.
                if (entry == null || entry.lastModified() < System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)) {
                    checkConnection();
                }
            }
            // Called whether or not a probe was started; the probe's verdict arrives later as a
            // separate callback.
            mCacheListener.refreshed(mResource, result);
        }

        /**
         * A HEAD request to a public host tells the two failures apart. If it succeeds, the
         * internet is reachable but our server is not. If it fails, there is no internet
         * connection. The host is a setting (system property connection.probe), like data.host.
         */
        private void checkConnection() {
            final String url = System.getProperty("connection.probe", "https://www.google.com");

            Request<String> request = new StringRequest(Request.Method.HEAD, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mCacheListener.noConnectionToServer();
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mCacheListener.noInternetConnection();
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.f));
            // Not cached, so a stored response cannot make the probe look successful without
            // network access.
            request.setShouldCache(false);

            VolleyClient.instance(mContext).cachingRequest(request);
        }
    }

    /**
     * The single write point into the cache, keyed by resource name.
     */
    private static void reallyAddToCache(final String pResource, final List<JSONObject> pValue) {
        mCache.put(pResource, pValue);
    }
}
