/*
 * Hosts the settings screen. onCreate sets up the toolbar layout and puts SettingsFragment into
 * the content area. The fragment loads the preference XML, attaches an email intent to the
 * feedback entry and applies night-mode changes through applyNightMode as soon as they are made.
 */
package com.lordatro.news.module.setup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lordatro.android.core.ActivityUtils;
import com.lordatro.android.core.BaseActivity;
import com.lordatro.android.core.IntentFactory;
import com.lordatro.android.news.common.R;

public class PreferencesActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle pSavedInstance) {
		super.onCreate(pSavedInstance);

		setContentView(R.layout.activity_toolbar_no_tabs);
		ActivityUtils.setupToolbar(this, (Toolbar) findViewById(R.id.activity_toolbar));

		// replace keeps a single settings fragment in the container, even when the activity is
		// re-created with a fragment restored by the manager.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, new SettingsFragment()).commit();
	}

	/**
	 * Applies a night mode choice of the settings. Values other than the four below leave the night
	 * mode unchanged.
	 */
	public static void applyNightMode(final String pValue) {
		// A switch on a String throws NullPointerException for null, so the listener below calls
		// this only with a non-null value.
		switch (pValue) {
			case "yes":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				break;

			case "no":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				break;

			case "auto":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
				break;

			case "default":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				break;
		}
	}

	/**
	 * Static nested class, so the fragment manager can re-create it without an enclosing activity
	 * instance.
	 */
	public static class SettingsFragment extends PreferenceFragmentCompat {

		@Override
		public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
			setPreferencesFromResource(R.xml.preferences, rootKey);

			// E-Mail intent for the feedback entry
			final Preference feedback = getPreferenceManager().findPreference("preferences.feedback");
			// findPreference returns null for a key missing from the XML, so each entry is set up
			// only when it exists.
			if (feedback != null) {
				feedback.setIntent(IntentFactory.email(getContext()));
			}

			// apply the night mode as soon as it is changed
			final Preference expertMode = getPreferenceManager().findPreference("preferences.nightmode");
			if (expertMode != null) {
				expertMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference pPreference, final Object pNewValue) {
						// Returning true still persists the new value.
						if (pNewValue != null) {
							// toString turns the stored value into one of the keys matched by
							// applyNightMode.
							applyNightMode(pNewValue.toString());
						}

						return true;
					}
				});
			}
		}
	}
}
