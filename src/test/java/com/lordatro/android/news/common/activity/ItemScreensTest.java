/*
 * Robolectric tests that drive the team app from a home screen's tabs into item screens, and check
 * what those screens show or start. The screens covered are article pages rendered into a web
 * view, match and player reports, galleries, the video player, and rows that leave for the
 * browser. Most tests pick a team, tap a row of a tab and read the intent the app started. They
 * then start that activity themselves with the intent, since Robolectric records started
 * activities rather than launching them. Several tests edit entries held in ResourceCache after
 * the tab has loaded them and before the next tap, so the screen opened afterwards reads the
 * changed data.
 */
package com.lordatro.android.news.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lordatro.android.VideoPlayerActivity;
import com.lordatro.android.news.Resource;
import com.lordatro.android.news.common.R;
import com.lordatro.android.team.ResourceCache;
import com.lordatro.testing.AppTest;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Row indexes passed to tapRow and open are positions in a tab's list as the test data fills it,
 * so a change in the order of that data shifts the rows each test taps.
 */
public class ItemScreensTest extends AppTest {

    /**
     * Taps the row and starts the screen the app asks for.
     */
    private static <A extends Activity> A open(final HomeActivity pHome, final Resource pTab, final int pRow, final Class<A> pScreen) {
        // The started component is compared before the screen is started, so a row that leads
        // elsewhere fails here with both class names in the message.
        tapRow(tab(pHome, pTab), pRow);
        final Intent intent = waitForStartedActivity();
        assertEquals(pScreen.getName(), intent.getComponent().getClassName());
        return start(pScreen, intent);
    }

    /**
     * Only the NEWS tab is tapped, and nothing is started with the returned intent; this suits
     * rows that leave the app or where only the target matters.
     */
    private static Intent tapForIntent(final HomeActivity pHome, final int pNewsRow) {
        tapRow(tab(pHome, Resource.NEWS), pNewsRow);
        return waitForStartedActivity();
    }

    /**
     * The page is the HTML last loaded with a base URL, which is how the details screen renders
     * its template; a later load into the same view replaces what this returns.
     */
    private static String page(final Activity pDetails) {
        waitUntil(() -> pDetails.findViewById(R.id.web_fragment_view) != null);
        return shadowOf((WebView) pDetails.findViewById(R.id.web_fragment_view)).getLastLoadDataWithBaseURL().data;
    }

    private static void call(final Activity pDetails, final String pMethod, final Object... pArguments) throws Exception {
        // The object is the one the page has under the JavaScript name tellTheWorld, and calling
        // its methods here stands in for a call from page script.
        final Object page = shadowOf((WebView) pDetails.findViewById(R.id.web_fragment_view)).getJavascriptInterface("tellTheWorld");
        // getMethods lists public methods only, inherited ones included; every method with the
        // name is invoked with the same arguments, so an overload of another arity would throw
        // IllegalArgumentException.
        for (final Method method : page.getClass().getMethods()) {
            if (method.getName().equals(pMethod)) {
                method.setAccessible(true);
                method.invoke(page, pArguments);
            }
        }
        // An always-true condition ends waitUntil at its first check; it is used here and below
        // wherever the test needs one pass of waitUntil after an action before reading the result.
        waitUntil(() -> true);
    }

    @Test
    public void anArticleFillsItsTemplateAndOpensInTheBrowser() {
        // Row 0 of the NEWS tab is the article whose fields the template checks below expect.
        final DetailsActivity article = open(home("Kelvin Athletic"), Resource.NEWS, 0, DetailsActivity.class);

        final String page = page(article);
        // Each fragment pins one field's place in the template: image and favicon take the test
        // server's address, source, date and author go in as script calls, and headline and lead
        // go in as markup.
        for (final String part : new String[]{"<body><script", "image(\"top-image\", \"" + sServer.address() + "/images/news1.png\"",
                "<h1 class=\"text-center root\">Smith double sinks Leith</h1>", "source('Evening Post');", "favicon('" + sServer.address(),
                "date('2 hours ago');", "author('Jane Doe');", "<p class=\"lead root\">A second-half surge kept Kelvin top.</p>",
                "<p>Kelvin Athletic moved three points clear"}) {
            assertTrue(part, page.contains(part));
        }

        final Menu menu = ((Toolbar) article.findViewById(R.id.activity_toolbar)).getMenu();
        assertEquals("Open in browser", menu.getItem(0).getTitle().toString());
        // performIdentifierAction runs the item's handler as a tap would; the browser intent
        // carries the article's own link, not the server address.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        final Intent browser = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://evening-post.example/kelvin-leith", browser.getDataString());

        // the pager keeps its view when it is detached and attached again
        final Fragment pager = article.getFragmentManager().findFragmentById(R.id.fragment_main);
        // commitNow runs each transaction at once, so the attach happens on an already detached
        // fragment before the check.
        article.getFragmentManager().beginTransaction().detach(pager).commitNow();
        article.getFragmentManager().beginTransaction().attach(pager).commitNow();
        assertTrue(pager.getView().isShown());
    }

    @Test
    public void anItemOfAnUnknownResourceClosesItsScreen() {
        chooseTeam("Kelvin Athletic");

        // The resource extra names no known resource, so the screen has nothing to show and is
        // finishing right after it starts.
        final DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("resource", "nothing").putExtra("id", "n1"));

        assertTrue(details.isFinishing());
    }

    @Test
    public void aLongPressOnAnImageOfTheArticleSavesIt() {
        final DetailsActivity article = open(home("Kelvin Athletic"), Resource.NEWS, 0, DetailsActivity.class);
        // Called only for its wait, so the web view exists before the test touches it.
        page(article);
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The save goes through the content resolver; the stream registered for the media store's
        // image URI with id 1 captures the bytes, and a non-empty stream at the end shows the
        // image was written.
        shadowOf(article.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);

        final WebView view = article.findViewById(R.id.web_fragment_view);
        // The hit test result tells the long-press listener that the press is on an image at that
        // address.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, sServer.address() + "/images/news1.png"));
        // Robolectric's web view hands no long press on; the listener takes it as the page would
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        waitUntil(() -> true);
        // the bar of the action mode is dark, as on the other screens, for its light icons
        assertEquals(article.getColor(R.color.primary_dark),
                ((ColorDrawable) article.findViewById(androidx.appcompat.R.id.action_mode_bar).getBackground()).getColor());
        // tappable finds the action-mode item by its title.
        tappable(article.getWindow().getDecorView(), "Save image").performClick();

        // The toast is the only sign that the save has finished, so the stream is checked only
        // after its text appears.
        waitUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored.size() > 0);
    }

    @Test
    public void thePageOpensTheGalleryAndTheVideo() throws Exception {
        final HomeActivity home = home("Kelvin Athletic");
        tab(home, Resource.NEWS);
        // The cache must hold the tab's entries before the loop below, or the loop would find
        // nothing to change.
        waitUntil(() -> ResourceCache.contains(Resource.NEWS, home));
        // an author the server sends as null
        for (final JSONObject entry : ResourceCache.get(Resource.NEWS, home)) {
            if (entry.optString("id").equals("n2")) {
                entry.put("author", JSONObject.NULL);
            }
        }
        final DetailsActivity article = open(home, Resource.NEWS, 1, DetailsActivity.class);
        // The second news entry has a gallery, rendered as a carousel with its image; its null
        // author must not appear as the word null.
        assertTrue(page(article).contains("carousel(\"top-carousel\", \"" + sServer.address() + "/images/gallery2.png\");"));
        assertFalse(page(article).contains("author('null')"));

        // viewGallery takes no arguments and starts the gallery for the shown entry, passing that
        // entry's id as an extra.
        call(article, "viewGallery");
        final Intent gallery = waitForStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("n2", gallery.getStringExtra("id"));

        // playVideo passes its URL unchanged as the data of the player's intent.
        call(article, "playVideo", "https://videos.example/stand.mp4");
        final Intent video = waitForStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://videos.example/stand.mp4", video.getDataString());
    }

    @Test
    public void aResultShowsItsReport() throws Exception {
        final HomeActivity home = home("Kelvin Athletic");
        tab(home, Resource.RESULT);
        waitUntil(() -> ResourceCache.contains(Resource.RESULT, home));
        // a side without sidelined players may be left out
        ResourceCache.get(Resource.RESULT, home).get(0).getJSONObject("sidelined").remove("away");
        final DetailsActivity match = open(home, Resource.RESULT, 0, DetailsActivity.class);

        // The assist line uses a non-breaking space after "Assist by", so a plain space there
        // would not match.
        waitUntilShown(match, "Kelvin Athletic", "Leith Harbour", "3", "1", "When", "Venue", "Kelvin Park", "Attendance", "18400",
                "Referee", "John Beaton", "Assistant referees", "Sam Reid", "Ian Kerr", "Fourth official", "Don Park",
                "Line-up", "Ewan Ross", "Ben Hall", "Substitutes", "Tom Gray", "Timeline", "12' Alan Smith", "Assist by\u00a0Ewan Ross",
                "85' Kai Lowe", "Statistics", "Coach", "Mark Fraser", "Formation", "4-3-3", "Possession", "58%", "Shots on target",
                "Corners", "Yellow cards", "Sidelined", "Rory Bell");
        // with the shots on and off target shown, the total is left out
        assertFalse(visibleText(match).contains("Shots\n"));
    }

    @Test
    public void aLiveMatchShowsItsTimeAndAFixtureTheForm() {
        final HomeActivity home = home("Kelvin Athletic");
        // The LIVE2 tab's row shows the match minute beside the score.
        final View live = tab(home, Resource.LIVE2);
        waitUntilShown(live, "67'");
        // the minute stands beside the score, not over it
        final Rect minute = new Rect();
        final Rect score = new Rect();
        // getGlobalVisibleRect gives both views in screen coordinates, so intersects compares them
        // in one frame.
        find(live, "67'").getGlobalVisibleRect(minute);
        find(live, "1 - 0").getGlobalVisibleRect(score);
        assertFalse(Rect.intersects(minute, score));
        // Tapping the minute opens the match; the screen is started from the recorded intent,
        // because this row is reached through the live tab view rather than through open.
        tappable(live, "67'").performClick();
        final DetailsActivity match = start(DetailsActivity.class, waitForStartedActivity());
        waitUntilShown(match, "67'", "Port Glen", "Timeline", "23' Alan Smith");

        // Row 0 of the fixture tab shows the opponent, both sides' form strings and the
        // broadcasting channel.
        final DetailsActivity fixture = open(home, Resource.FIXTURE, 0, DetailsActivity.class);
        waitUntilShown(fixture, "Granite City", "WWDLW", "LDWWL", "Channel", "Sky Sports");
    }

    private static View find(final View pView, final String pText) {
        final ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text or content description contains pText,
        // ignoring case, and the first match is taken; with no match, get(0) throws and the test
        // fails.
        pView.findViewsWithText(found, pText, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void aPlayerShowsHisPanels() {
        // the page beside his is of a player without details
        final DetailsActivity player = open(home("Kelvin Athletic"), Resource.SQUAD, 1, DetailsActivity.class);

        // Row 1 of the squad tab is checked for number, position, country, career and statistics
        // panels.
        waitUntilShown(player, "1.", "Ewan Ross", "Goalkeeper", "Scotland", "Career", "Born", "1992", "Clean sheets", "71");
    }

    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1024dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTabletsSquadShowsNamesAndPositionsWhole() {
        final View squad = tab(home("Kelvin Athletic"), Resource.SQUAD);
        waitUntilShown(squad, "Ewan Ross", "Goalkeeper");

        // Three columns is the grid's span on this tablet width.
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) squad.findViewById(R.id.recycler)).getLayoutManager()).getSpanCount());
        // One line each means the name and position are not wrapped at that column width.
        assertEquals(1, ((TextView) find(squad, "Ewan Ross")).getLineCount());
        assertEquals(1, ((TextView) find(squad, "Goalkeeper")).getLineCount());
    }

    @Test
    public void anInstagramItemShowsItsEmbed() {
        final DetailsActivity item = open(home("Kelvin Athletic"), Resource.INSTAGRAM, 0, DetailsActivity.class);

        assertTrue(page(item).contains("<blockquote class=\"instagram-media\">Training in the snow</blockquote>"));
    }

    @Test
    public void aGalleryShowsItsImagesWithCaptionsAndSavesOne() {
        // Row 3 of the news tab is a gallery entry, opened straight into GalleryActivity; the
        // counter reads as position over total.
        final GalleryActivity gallery = open(home("Kelvin Athletic"), Resource.NEWS, 3, GalleryActivity.class);
        waitUntilShown(gallery, "1/3", "Smith opens the scoring");
        ((ViewPager) gallery.findViewById(R.id.content_pager)).setCurrentItem(1);
        waitUntilShown(gallery, "2/3", "Gray makes it three");

        // the media store of the device takes the picture
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(gallery.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);
        // A caption and its image share a parent, so the image is found from the caption of the
        // page now shown rather than from a neighbouring page the pager keeps.
        final ImageView image = (ImageView) ((ViewGroup) find(gallery.getWindow().getDecorView(), "Gray makes it three").getParent())
                .findViewById(R.id.fragment_image_imageView);
        // The wait makes sure a bitmap is there to save before the long press.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertTrue(image.performLongClick());
        waitUntil(() -> true);
        tappable(gallery.getWindow().getDecorView(), "Save image").performClick();

        // The toast text is read at once here, unlike in the article test, which waits for it.
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertTrue(stored.size() > 0);
    }

    @Test
    public void aVideoPlaysWithALoadingDialogAndClosesWhenDone() {
        // Row 5 is a video hosted on the test server, which opens straight into the player.
        final VideoPlayerActivity player = open(home("Kelvin Athletic"), Resource.NEWS, 5, VideoPlayerActivity.class);
        // The loading dialog is already showing when the player has just started.
        final AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        final VideoView video = player.findViewById(R.id.VideoView);
        assertEquals(sServer.address() + "/videos/goals.mp4", shadowOf(video).getVideoURIString());

        // Null stands in for the MediaPlayer the listeners receive; the prepared callback hides
        // the dialog and starts playback, and completion finishes the activity.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        assertTrue(video.isPlaying());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void youTubeAndOtherVideosOpenInAViewer() {
        final HomeActivity home = home("Kelvin Athletic");

        // Rows 6 and 7 carry external videos: a YouTube one opens the mobile watch page, another
        // one opens its own address, and both are view intents.
        final Intent youTube = tapForIntent(home, 6);
        assertEquals(Intent.ACTION_VIEW, youTube.getAction());
        assertEquals("http://m.youtube.com/watch?v=kelvin123", youTube.getDataString());
        assertEquals("https://league-tv.example/highlights/kelvin-leith", tapForIntent(home, 7).getDataString());

        // without a video and without a body the entry is an article
        for (final JSONObject entry : ResourceCache.get(Resource.NEWS, home)) {
            // Changed in place in the cache, so the next tap on the same tab sees entries without
            // a video.
            entry.remove("externalVideo");
        }
        assertEquals(DetailsActivity.class.getName(), tapForIntent(home, 7).getComponent().getClassName());
    }

    @Test
    public void sponsoredAndAffiliateRowsOpenTheirLinks() {
        final HomeActivity home = home("Kelvin Athletic");

        // Row 2 is an affiliate row; opening it logs a campaign_details event with its affiliation
        // under the FirebaseAnalytics tag, which ShadowLog captures.
        assertEquals("https://store.example/season-tickets", tapForIntent(home, 2).getDataString());
        boolean logged = false;
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The |= operator keeps logged true once any item matches.
            logged |= item.msg.startsWith("campaign_details") && item.msg.contains("affiliation=Kelvin Store");
        }
        assertTrue(logged);
        // Row 4 is a sponsored row that opens its own link.
        assertEquals("https://tickets.example/kelvin", tapForIntent(home, 4).getDataString());
    }

    @Test
    public void theCopyrightNoticeComesOnceBeforeTheBrowser() {
        final HomeActivity home = home("Kelvin Athletic");
        tapRow(tab(home, Resource.NEWS), 8);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.copyright_warning), shadowOf(notice).getMessage().toString());
        assertNull(shadowOf(home.getApplication()).peekNextStartedActivity());

        // Accepting the notice opens the link; after that the notice is not shown again, so the
        // second tap goes straight to the browser.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://highland-herald.example/fraser-interview", waitForStartedActivity().getDataString());
        // reset clears the recorded dialogs, so the null check below sees only a dialog made by
        // the second tap.
        ShadowAlertDialog.reset();
        assertEquals("https://highland-herald.example/fraser-interview", tapForIntent(home, 8).getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEntryThatOpensInTheBrowserHasAnEmptyPageInThePager() {
        // Opened through open, this browser entry still renders a page that holds its headline.
        final DetailsActivity article = open(home("Kelvin Athletic"), Resource.NEWS, 9, DetailsActivity.class);

        assertTrue(page(article).contains("Youth side reach the cup final"));
    }
}
