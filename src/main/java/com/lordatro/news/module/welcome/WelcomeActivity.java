/*
 * Acts as the entry screen and decides, each time it becomes visible, whether to show the
 * first-run welcome or move on to the home screen. onCreate applies the stored night mode, tints
 * the background and wires the setup button to the first-time settings screen. onStart then looks
 * for a stored favorite team. With none, it prefetches the team list and, after a pause, fades the
 * welcome content in under the overlay. With one, it runs BootstrapTask, which prepares analytics
 * and cached resources off the main thread and then opens the home screen.
 */
package com.lordatro.news.module.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordatro.android.core.ActivityUtils;
import com.lordatro.android.news.App;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.cache.CacheListener;
import com.lordatro.android.news.common.R;
import com.lordatro.android.news.common.activity.HomeActivity;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.news.module.setup.FirstTimeSettingsActivity;
import com.lordatro.news.module.setup.PreferencesActivity;
import com.lordatro.news.shared.domain.Team;
import com.lordatro.news.shared.domain.TeamProvider;
import com.lordatro.news.shared.util.AsyncResponse;

import java.util.List;

import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored night mode applies again when the app starts.
        PreferencesActivity.applyNightMode(PreferenceManager.getDefaultSharedPreferences(this).getString("preferences.nightmode", "default"));
        // The night mode is applied before super.onCreate, so it is already set when the activity
        // is created.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        configureBackground();
        configureSetupButton();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This check is in onStart rather than onCreate. Returning from the setup screens after a
        // favorite has been stored therefore leads on to bootstrap.
        Team favorite = TeamProvider.favorite(this);
        if (favorite == null) {
            showWelcomeMessage();
        } else {
            bootstrap();
        }
    }

    private void bootstrap() {
        new BootstrapTask().execute(this);
    }

    private void showWelcomeMessage() {
        final ImageView overlay = findViewById(R.id.welcome_overlay);

        // Prefetches the team list so it is cached for the setup screens.
        TeamProvider.teams(this, new AsyncResponse<List<Team>, String>() {
            @Override public void onResponse(final List<Team> pResponse) {
            }

            @Override public void onError(final String pError) {
            }
        });

        // The fade runs only while the overlay is still visible. Once it has ended the overlay is
        // GONE, so a later onStart does not repeat it.
        if (overlay.getVisibility() == View.VISIBLE) {
            // After 1500 ms, the content and the overlay cross-fade over the system's long
            // animation time: the content goes from alpha 0 to 1 and the overlay from its current
            // alpha to 0.
            overlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final long duration = getResources().getInteger(android.R.integer.config_longAnimTime);

                    final View content = findViewById(R.id.welcome_content);
                    // Alpha is set to 0 before the view becomes visible, so the content does not
                    // appear at full opacity for a frame.
                    content.setAlpha(0f);
                    content.setVisibility(View.VISIBLE);
                    content.animate()
                        .alpha(1f)
                        .setDuration(duration)
                        .setListener(null);

                    overlay.animate()
                        .alpha(0f)
                        .setDuration(duration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator pAnimation) {
                                // Removing the overlay when the fade ends stops it from covering
                                // the content.
                                overlay.setVisibility(View.GONE);
                            }
                        });
                }
            }, 1500);
        }
    }

    private void configureBackground() {
        final ImageView background = findViewById(R.id.welcome_background);
        // Draws the background at 20% opacity and, through a zero-saturation color matrix, in
        // grayscale.
        background.setAlpha(0.2f);

        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        background.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private void configureSetupButton() {
        final Button button = findViewById(R.id.welcome_button_setup);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View pView) {
                ActivityUtils.startActivityWithAnimation(WelcomeActivity.this, new Intent(WelcomeActivity.this, FirstTimeSettingsActivity.class));
            }
        });
    }

    /**
     * Receives the activity as its only parameter and hands it back to onPostExecute, which runs
     * on the main thread and starts HomeActivity. Being a static class, it reaches the activity
     * only through that parameter.
     */
    static class BootstrapTask extends AsyncTask<Activity, Void, Activity> {

        @Override
        protected Activity doInBackground(final Activity... pActivities) {
            final Activity activity = pActivities[0];

            // The application context is used for the rest of the work, which runs on a background
            // thread.
            final Context context = activity.getApplicationContext();
            ActivityUtils.requestPortraitMode(activity);
            App.hideFeatures(context);

            final Team favorite = TeamProvider.favorite(context);

            // The analytics event is logged only when the app for this package name is not
            // App.debug. It records the favorite team's name as the content type.
            if (!App.debug.equals(App.getApp(context.getPackageName()))) {
                final Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "bootstrap");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "team");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, favorite.getName());

                FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }

            // The cache is initialized before contains and load are called on it.
            ResourceCache.initialize(context);

            // News is loaded when either news or configuration2 is already cached. The listener's
            // callbacks are empty, so this code does not act on any result.
            if (ResourceCache.contains(Resource.NEWS, context) || ResourceCache.contains(Resource.configuration2, context)) {
                ResourceCache.load(context, Resource.NEWS, new CacheListener() {
                    @Override
                    public void refreshed(final Resource pResource, final List<JSONObject> pContent) {

                    }

                    @Override
                    public void noConnectionToServer() {

                    }

                    @Override
                    public void noInternetConnection() {

                    }

                });
            }

            try {
                // Pauses for 100 ms before returning. Any Throwable thrown here is swallowed and
                // the task goes on.
                Thread.sleep(100L);
            } catch (final Throwable t) {

            }

            return activity;
        }

        @Override
        protected void onPostExecute(final Activity pActivity) {
            super.onPostExecute(pActivity);

            pActivity.startActivity(new Intent(pActivity, HomeActivity.class));
        }
    }
}
