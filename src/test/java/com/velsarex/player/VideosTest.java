package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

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
    Lists lists;
    VideosActivity screen;

    @Before
    public void start() throws Exception {
        backend = Host.startBackend();
        lists = new Lists();
        lists.pages.put("/third.m3u8", "#EXTM3U");
        MainActivity.isPremium = false;
        String videos = "[{\"name\":\"Uno\",\"avatar\":\"\",\"url\":\"" + lists.url("/main.m3u8")
                + "\",\"second_url\":\"" + lists.url("/second.m3u8") + "\",\"third_url\":\"" + lists.url("/third.m3u8")
                + "\",\"load-balancer-url\":[\"" + lists.url("/balancer.m3u8") + "\"]},"
                + "{\"name\":\"Roto\",\"avatar\":\"\",\"url\":\"" + lists.url("/gone.m3u8") + "\"}]";
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideosActivity.class)
                .putExtra("videos", videos).putExtra("video_name", "Estrenos")
                .putExtra("video_url", lists.url("/cine.json")).putExtra("list_name", "Cine");
        screen = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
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
        assertEquals(Arrays.asList("/balancer.m3u8", "/main.m3u8", "/second.m3u8", "/third.m3u8"), lists.requests);

        unlock.findViewById(R.id.cancel).performClick();
        Intent ad = Host.nextStartedActivity(6_000);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        AdActivity adScreen = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        adScreen.requestFinish(); // what the ad clip's end calls
        shadowOf(screen).receiveResult(ad, shadowOf(adScreen).getResultCode(), shadowOf(adScreen).getResultIntent());

        Intent player = Host.nextStartedActivity(1_000);
        assertEquals(BasePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(lists.url("/third.m3u8"), player.getDataString());
        assertEquals("Uno", player.getStringExtra("name"));
    }

    @Test
    public void videoWithNoAnsweringUrlIsNotAvailable() throws Exception {
        ListView rows = screen.findViewById(R.id.lsv_latest);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Dialog error = waitForDialog(ErrorDialog.class);
        assertEquals(screen.getString(R.string.lblVideoNotAvailable),
                ((TextView) error.findViewById(R.id.descripcion)).getText().toString());
    }

    /** The settings answer can come after the user closed the screen: no update prompt then. */
    @Test
    public void closedScreenShowsNoUpdatePrompt() throws Exception {
        backend.setSetting("app_version", "99.0");
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<VideosActivity> videos =
                Robolectric.buildActivity(VideosActivity.class, screen.getIntent()).create().start();
        videos.get().finish();
        videos.postCreate(null).resume().pause().stop().destroy();
        Host.run(1_500);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    static Dialog waitForDialog(Class<? extends Dialog> type) throws InterruptedException {
        for (int waited = 0; waited < 10_000; waited += 100) {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (type.isInstance(latest) && latest.isShowing()) {
                return latest;
            }
            Host.run(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
