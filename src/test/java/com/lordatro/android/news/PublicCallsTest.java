/*
 * Robolectric tests that call app entry points directly and check their outward effects: clipboard
 * and toast, stored preferences, log output, ad loading and API client connection. Each test
 * builds its inputs inline and reads the result from platform shadows or from recorded calls.
 */
package com.lordatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lordatro.android.core.state.State;
import com.lordatro.android.firebase.ads.AdViewStateListener;
import com.lordatro.android.firebase.crash.CrashUtils;
import com.lordatro.android.gms.base.GoogleAPIClientStateListener;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls the app offers that no screen of it makes yet.
 */
public class PublicCallsTest extends AppTest {

    @Test
    public void copyingAnEntrysUrlPutsItOnTheClipboard() throws Exception {
        // The entry's realUrl becomes the clip text and its title the clip label, as the
        // assertions below check, and a toast follows.
        Actions.copyUrlToClipBoard(new JSONObject("{\"title\":\"Smith double sinks Leith\",\"realUrl\":\"https://evening-post.example/a\"}"), context());

        final ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://evening-post.example/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Smith double sinks Leith", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritesAndFiltersAreKeptAcrossANewStartOfTheCache() throws Exception {
        chooseTeam("Kelvin Athletic");
        final JSONObject first = new JSONObject("{\"id\":\"n1\"}");
        ResourceCache.addFavorite(first, context());
        ResourceCache.addFavorite(new JSONObject("{\"id\":\"n2\"}"), context());
        // Removing flips the passed object's favorite flag to false and drops it from the stored
        // list.
        ResourceCache.removeFavorite(first, context());
        ResourceCache.setFilters(Arrays.asList("Evening Post", "Highland Herald"), context());
        assertFalse(first.optBoolean("favorite"));

        // After newProcess the next add must build on the stored list, which is why n2 survives
        // beside n3 and n1 stays out.
        newProcess();
        ResourceCache.addFavorite(new JSONObject("{\"id\":\"n3\"}"), context());
        // Favorites are kept as a JSON array under "favorites" in the "settings" preferences, each
        // object with its favorite flag.
        final JSONArray stored = new JSONArray(context().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("favorites", null));
        final List<String> ids = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            ids.add(stored.getJSONObject(i).getString("id") + "=" + stored.getJSONObject(i).getBoolean("favorite"));
        }
        assertEquals(Arrays.asList("n2=true", "n3=true"), ids);
        // The filters come back in the order they were set.
        assertEquals(Arrays.asList("Evening Post", "Highland Herald"), new ArrayList<>(ResourceCache.getFilters(context())));
    }

    @Test
    public void aCrashReportGoesWithItsMessage() {
        final IllegalStateException problem = new IllegalStateException("broken");
        CrashUtils.report("while loading", problem);

        // The report logs two lines under this tag: first the message, then one carrying the
        // exception.
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        assertEquals("while loading", logs.get(0).msg);
        assertEquals(problem, logs.get(1).throwable);
    }

    @Test
    public void anAdViewLoadsItsAdAfterTheActivityIsCreated() {
        final AdView view = new AdView(context());
        view.setAdUnitId("unit");
        final List<String> loaded = new ArrayList<>();
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded.add("ad");
            }
        });
        final AdViewStateListener listener = new AdViewStateListener(view, "app", context());

        // create alone must not load; the load comes on postCreate, once the activity's creation
        // has finished.
        listener.stateChanged(State.create);
        assertTrue(loaded.isEmpty());
        listener.stateChanged(State.postCreate);
        assertEquals(1, loaded.size());
    }

    @Test
    public void theGoogleApiClientIsConnectedWhileTheActivityIsStarted() {
        final List<String> calls = new ArrayList<>();
        final GoogleAPIClientStateListener listener = new GoogleAPIClientStateListener(new GoogleApiClient() {
            @Override
            public void connect() {
                calls.add("connect");
            }

            @Override
            public void disconnect() {
                calls.add("disconnect");
            }
        });

        // Feeding every state in declaration order must give exactly one connect and then one
        // disconnect, so of the eight steps only start and stop act.
        for (final State state : State.values()) {
            listener.stateChanged(state);
        }
        assertEquals(Arrays.asList("connect", "disconnect"), calls);
    }
}
