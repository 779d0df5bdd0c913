package com.lordatro.news.module.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.lordatro.android.news.common.R;
import com.lordatro.news.module.setup.FirstTimeSettingsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void withoutFavoriteShowsWelcomeAndSetupOpensTheFirstTeamsChoice() {
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_content).getVisibility());
        final Button setup = activity.findViewById(R.id.welcome_button_setup);
        assertEquals(activity.getString(R.string.welcome_button_setup), setup.getText().toString());

        setup.performClick();
        assertEquals(FirstTimeSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
