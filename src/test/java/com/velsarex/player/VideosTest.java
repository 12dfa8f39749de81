/*
 * Robolectric tests of the videos screen for an unpaid user, built from a JSON list of two videos
 * whose stream URLs point at a local Lists server. Only /third.m3u8 has a page there, so the first
 * video is playable only through its third URL, and the second video, whose only URL is
 * /gone.m3u8, is not. Lists records the paths requested in order, which lets the tests check how
 * the URLs were probed. waitForDialog polls the latest dialog until one of the wanted type is
 * showing.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.example.item.ItemLatest;
import com.example.util.tickydb.MyDB;
import com.velsarex.player.cast.BasePlayer;
import com.velsarex.player.dialogs.UnlockDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The videos screen of an unpaid user: URL probing, the unlock dialog, the ad stand-in, the player. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    BackendServer backend;
    /**
     * Serves the paths in its pages map and records each path that was requested.
     */
    Lists lists;
    ActivityController<VideosActivity> controller;
    VideosActivity screen;

    @Before
    public void start() throws Exception {
        backend = Host.startBackend();
        lists = new Lists();
        // The only path with content; every other path requested from Lists has no page.
        lists.pages.put("/third.m3u8", "#EXTM3U");
        // The flag is static, so it is reset here so that each test goes through the unlock path
        // of an unpaid user.
        MainActivity.isPremium = false;
        // The first video names four URLs (main, second, third and a one-element load-balancer
        // list); the second names only one.
        String videos = "[{\"name\":\"Uno\",\"avatar\":\"\",\"url\":\"" + lists.url("/main.m3u8")
                + "\",\"second_url\":\"" + lists.url("/second.m3u8") + "\",\"third_url\":\"" + lists.url("/third.m3u8")
                + "\",\"load-balancer-url\":[\"" + lists.url("/balancer.m3u8") + "\"]},"
                + "{\"name\":\"Roto\",\"avatar\":\"\",\"url\":\"" + lists.url("/gone.m3u8") + "\"}]";
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideosActivity.class)
                .putExtra("videos", videos).putExtra("video_name", "Estrenos")
                .putExtra("video_url", lists.url("/cine.json")).putExtra("list_name", "Cine");
        // setup runs the whole lifecycle up to resume, and the host then runs 500 ms so the rows
        // can appear.
        controller = Robolectric.buildActivity(VideosActivity.class, intent).setup();
        screen = controller.get();
        Host.run(500);
    }

    @After
    public void stop() {
        lists.stop();
        Host.stopBackend(backend);
    }

    @Test
    public void unpaidUserUnlocksTheFirstAnsweringUrlWithTheAdStandIn() throws Exception {
        ListView rows = screen.findViewById(R.id.lsv_latest);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Dialog unlock = waitForDialog(UnlockDialog.class);
        // The four probes are recorded in this order, starting with the load-balancer URL, before
        // the unlock dialog shows.
        assertEquals(Arrays.asList("/balancer.m3u8", "/main.m3u8", "/second.m3u8", "/third.m3u8"), lists.requests);

        unlock.findViewById(R.id.cancel).performClick();
        Intent ad = Host.nextStartedActivity(6_000);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        AdActivity adScreen = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        adScreen.requestFinish(); // what the ad clip's end calls
        // The ad screen's result code and intent are handed back to the videos screen, as the
        // return from the ad would deliver them.
        shadowOf(screen).receiveResult(ad, shadowOf(adScreen).getResultCode(), shadowOf(adScreen).getResultIntent());

        Intent player = Host.nextStartedActivity(1_000);
        assertEquals(BasePlayer.class.getName(), player.getComponent().getClassName());
        // The player receives /third.m3u8, the URL that answered, along with the video's name.
        assertEquals(lists.url("/third.m3u8"), player.getDataString());
        assertEquals("Uno", player.getStringExtra("name"));
    }

    @Test
    public void videoWithNoAnsweringUrlIsNotAvailable() throws Exception {
        ListView rows = screen.findViewById(R.id.lsv_latest);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The second row's only URL has no page, so the error dialog says the video is not
        // available.
        Dialog error = waitForDialog(ErrorDialog.class);
        assertEquals(screen.getString(R.string.lblVideoNotAvailable),
                ((TextView) error.findViewById(R.id.descripcion)).getText().toString());
    }

    /** Rows are reused while the list scrolls: each shows its own video's stars. */
    @Test
    public void scrolledRowsShowTheStarsOfTheirOwnVideo() throws Exception {
        // Builds 15 videos with ids v0 to v14, all on the same URL, so the list has more rows than
        // fit on screen.
        StringBuilder videos = new StringBuilder("[");
        for (int i = 0; i < 15; i++) {
            videos.append(i == 0 ? "{" : ",{").append("\"id\":\"v").append(i).append("\",\"name\":\"V").append(i)
                    .append("\",\"avatar\":\"\",\"url\":\"").append(lists.url("/v.m3u8")).append("\"}");
        }
        ItemLatest popular = new ItemLatest();
        popular.setId("v0");
        for (int i = 0; i < 10; i++) {
            new MyDB(screen).addVideoClickCounter(popular); // ten plays: one star
        }
        Intent intent = new Intent(screen, VideosActivity.class).putExtra("videos", videos.append("]").toString())
                .putExtra("video_name", "Todos").putExtra("video_url", lists.url("/todos.json")).putExtra("list_name", "Todos");
        VideosActivity many = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        Host.run(500);
        ListView rows = many.findViewById(R.id.lsv_latest);
        // Only v0 has plays, so the first row shows the filled star.
        assertEquals(R.drawable.bookmark_star, firstStar(rows, 0));

        // Scrolling by the list's height moves v0 off screen, so its row view is reused for other
        // videos, and every visible row must then show the empty star.
        rows.scrollListBy(rows.getHeight());
        assertTrue(rows.getFirstVisiblePosition() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(R.drawable.bg_star_empty, firstStar(rows, i));
        }
    }

    static int firstStar(ListView rows, int child) {
        ImageView star = rows.getChildAt(child).findViewById(R.id.star_bookmark1);
        // The star is identified by the resource its drawable was created from.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /** The user leaves the app while a video is checked: back on the screen, no spinner blocks it. */
    @Test
    public void checkEndingInTheBackgroundLeavesNoSpinnerOnReturn() throws Exception {
        ListView rows = screen.findViewById(R.id.lsv_latest);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Taken right after the click, the latest dialog is the spinner the check shows.
        Dialog spinner = ShadowDialog.getLatestDialog();
        controller.pause().stop();
        // Waits up to 10 s, while the screen is stopped, until the unanswered URL has been
        // requested, then 1 s more for the check to end in the background.
        for (int waited = 0; waited < 10_000 && !lists.requests.contains("/gone.m3u8"); waited += 100) {
            Host.run(100);
        }
        Host.run(1_000);

        controller.restart().resume();
        Host.run(100);
        assertFalse(spinner.isShowing());
    }

    /** The settings answer can come after the user closed the screen: no update prompt then. */
    @Test
    public void closedScreenShowsNoUpdatePrompt() throws Exception {
        // The backend now reports version 99.0, and a screen that is already closed must not show
        // a prompt for it.
        backend.setSetting("app_version", "99.0");
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<VideosActivity> videos =
                Robolectric.buildActivity(VideosActivity.class, screen.getIntent()).create().start();
        videos.get().finish();
        videos.postCreate(null).resume().pause().stop().destroy();
        // The settings answer has 1.5 s to arrive; the latest dialog must still be the one that
        // existed before.
        Host.run(1_500);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    static Dialog waitForDialog(Class<? extends Dialog> type) throws InterruptedException {
        // Polls 100 times at 100 ms, about 10 s, and a dialog of the right type counts only while
        // it is showing.
        for (int waited = 0; waited < 10_000; waited += 100) {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (type.isInstance(latest) && latest.isShowing()) {
                return latest;
            }
            Host.run(100);
        }
        // The error names the dialog type that never appeared.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
