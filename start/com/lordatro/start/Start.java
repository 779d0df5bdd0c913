/*
 * A single JUnit test drives the app screen by screen. start() keeps its own list of live activity
 * controllers, oldest first, and runs a loop for each screen: build the activity, settle(),
 * show(), then nextActivityOfTheApp(). settle() advances Robolectric's main looper until the
 * screen text stops changing or a new start is queued. show() prints the text and saves a picture.
 * Both read the screen through collect(), a depth-first walk over the visible views. The
 * properties are set before any activity is built.
 */
package com.lordatro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatro.news.module.welcome.WelcomeActivity;
import com.lordatro.stubs.DataServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as Android would: the data server stand-in comes up and the
 * data.host and connection.probe settings point at it, then the launcher activity starts; every
 * activity the app starts in its own package follows (FLAG_ACTIVITY_CLEAR_TASK ends the ones
 * before), and each screen, once settled, has its visible text printed and a picture saved in
 * target/screens.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Started first, because its port is picked only when it binds and address() is needed for
        // both properties below.
        final DataServer server = DataServer.start();
        System.setProperty("data.host", server.address());
        System.setProperty("connection.probe", server.address() + "/teams.json");
        // Robolectric's clock starts at the epoch; a device's shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        System.out.println("Data server stand-in at " + server.address());

        final Application application = RuntimeEnvironment.getApplication();
        // The back stack as this test sees it, oldest first; the last element is the activity in
        // front.
        final List<ActivityController<? extends Activity>> task = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(application, WelcomeActivity.class);
        // Ends when the app starts no further activity with a component, or after ten screens, so
        // screens that keep starting each other can't loop forever.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // A new task replaces the old one: every earlier activity goes through pause, stop and
            // destroy, in that order, before the next is created.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (final ActivityController<? extends Activity> controller : task) {
                    controller.pause().stop().destroy();
                }
                task.clear();
            } else if (!task.isEmpty()) {
                // Otherwise only the front activity goes to the background; it stays in the list
                // and nothing here ever resumes it.
                task.get(task.size() - 1).pause().stop();
            }
            // Every intent that reaches this line has a component: the launcher intent sets one,
            // and nextActivityOfTheApp returns no other kind; asSubclass throws ClassCastException
            // for a class that is not an Activity.
            final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Robolectric's setup() runs create, start, postCreate, resume and visible, so the
            // window exists before settling.
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            task.add(controller);
            settle(application, controller.get());
            show(controller.get(), screen);
            // A start queued during settle or show is taken here; null ends the loop.
            intent = nextActivityOfTheApp(application);
        }
        server.stop();
    }

    /**
     * Runs the main looper until a new activity is asked for or the screen text stays the same
     * for a while, ten seconds at most.
     */
    private static void settle(final Application pApplication, final Activity pActivity) throws InterruptedException {
        String last = null;
        int unchanged = 0;
        // The queued start is only peeked, not removed, so nextActivityOfTheApp can still take it.
        // With 200 passes at most, that is ten seconds of sleep and twenty of looper time, and 20
        // unchanged passes in a row end it early.
        for (int i = 0; i < 200 && unchanged < 20 && shadowOf(pApplication).peekNextStartedActivity() == null; i++) {
            // Moves the main looper's clock forward 100 ms and runs the posted work that falls due
            // in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time, so work on other threads can run and post its results to the looper.
            Thread.sleep(50);
            final StringBuilder text = new StringBuilder();
            collect(pActivity.getWindow().getDecorView(), text);
            // The counter resets on any change: texts A, A, B give 0, 1, 0, and the first pass
            // compares with null, so it gives 0.
            unchanged = text.toString().equals(last) ? unchanged + 1 : 0;
            last = text.toString();
        }
    }

    /**
     * Drains the started-activity queue in order; intents without a component are only printed,
     * and the first with one is returned, leaving later ones queued. An empty queue gives null.
     */
    private static Intent nextActivityOfTheApp(final Application pApplication) {
        Intent intent;
        while ((intent = shadowOf(pApplication).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent;
            }
            System.out.println("(the app asked another app to handle " + intent + ")");
        }
        return null;
    }

    private static void show(final Activity pActivity, final int pScreen) throws Exception {
        System.out.println("=== Screen " + pScreen + ": " + pActivity.getClass().getSimpleName());
        final StringBuilder text = new StringBuilder();
        collect(pActivity.getWindow().getDecorView(), text);
        // The last dialog shown in this run, which may belong to an earlier screen, so isShowing
        // leaves out one that has already been closed.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), text);
        }
        System.out.print(text);

        // The picture holds only the activity's window; a dialog listed above is not drawn into
        // it.
        final View root = pActivity.getWindow().getDecorView();
        // A view with no size still gets a 1x1 bitmap, because createBitmap throws for a width or
        // height of zero.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 3 showing WelcomeActivity gives
        // target/screens/03-WelcomeActivity.png, relative to the working folder.
        final File file = new File("target/screens", String.format("%02d-%s.png", pScreen, pActivity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file.getPath() + ")");
    }

    /**
     * Depth-first, in child order, with one trimmed, non-empty text per line. isShown is false
     * when the view or any ancestor is not visible, so a hidden subtree is skipped whole. The
     * AdView stub, being a TextView, adds the line "Ad".
     */
    private static void collect(final View pView, final StringBuilder pText) {
        if (!pView.isShown()) {
            return;
        }
        if (pView instanceof TextView && ((TextView) pView).getText().toString().trim().length() > 0) {
            pText.append(((TextView) pView).getText().toString().trim()).append('\n');
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collect(((ViewGroup) pView).getChildAt(i), pText);
            }
        }
    }
}
