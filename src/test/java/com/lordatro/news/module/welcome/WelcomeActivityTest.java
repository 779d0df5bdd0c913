/*
 * Checks that without a stored favorite the welcome screen shows its message and setup button, and
 * that the button opens the first-time settings screen.
 */
package com.lordatro.news.module.welcome;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lordatro.android.news.common.R;
import com.lordatro.news.module.setup.FirstTimeSettingsActivity;
import com.lordatro.testing.AppTest;

import org.junit.Test;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void withoutAFavoriteItWelcomesAndSetupOpensTheFirstTeamsChoice() {
        final WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        // the welcome text shows once the logo has faded out
        waitUntilShown(welcome, welcome.getString(R.string.welcome_message), welcome.getString(R.string.welcome_button_setup));

        welcome.findViewById(R.id.welcome_button_setup).performClick();
        // The tap must start FirstTimeSettingsActivity, read from the next intent the app asked to
        // start.
        final Intent next = waitForStartedActivity();
        assertEquals(FirstTimeSettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
