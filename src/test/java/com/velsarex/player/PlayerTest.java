package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velsarex.player.cast.BasePlayer;
import com.velsarex.player.dialogs.ConnectionProblemDialog;
import com.velsarex.player.dialogs.NoPremiumMessageDialog;
import com.velsarex.player.dialogs.PlayerOptionDialog;
import com.velsarex.player.dialogs.ShareDialog;
import com.velsarex.player.dialogs.UnlockDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** The stream player as the videos screen opens it, for an unpaid user (the billing stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static final String STREAM = "http://127.0.0.1:9/live/uno.m3u8";

    BackendServer server;

    @Before
    public void start() throws Exception {
        server = Host.startBackend();
        // The platform's decoder: the bundled notification tone plays for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity.activo = false; // a new process: no home screen resumed yet
        // The home screen lies under the player and has fetched the settings; the user opened a list.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(1_000);
        MainActivity.url_list = "http://127.0.0.1:9/list.json";
        VideosActivity.list_name = "Mis canales";
    }

    /** Players a test opened; each is destroyed after it, so that its timers end with its test. */
    final List<ActivityController<BasePlayer>> opened = new ArrayList<>();

    @After
    public void stop() {
        for (ActivityController<BasePlayer> player : opened) {
            if (!player.get().isDestroyed()) player.pause().stop().destroy();
        }
        Host.stopBackend(server);
    }

    /** The Intent VideosActivity.startVideo builds for a tapped video. */
    ActivityController<BasePlayer> player() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePlayer.class)
                .setData(Uri.parse(STREAM))
                .putExtra("category", "Cine").putExtra("name", "Uno").putExtra("list", "Mis canales")
                .putExtra("url", STREAM);
        ActivityController<BasePlayer> player = Robolectric.buildActivity(BasePlayer.class, intent).setup();
        opened.add(player);
        return player;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsTheStreamTapOpensPauseMenuBackOffersShare() throws Exception {
        BasePlayer.status_message_button = false;
        BasePlayer activity = player().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_view));
        assertEquals(STREAM, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // A tap on the screen opens the pause menu; its message option shows the upsell.
        View root = activity.findViewById(R.id.root);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Dialog menu = latestDialog();
        assertTrue(menu instanceof PlayerOptionDialog);
        menu.findViewById(R.id.disableMessage).performClick();
        assertTrue(latestDialog() instanceof NoPremiumMessageDialog);
        assertEquals(activity.getString(R.string.lblSilenceMessage),
                ((TextView) latestDialog().findViewById(R.id.descripcion)).getText().toString());
        latestDialog().dismiss();

        // Back pauses and offers to share; sharing opens the chooser with the list's link.
        activity.onBackPressed();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertTrue(latestDialog() instanceof ShareDialog);
        latestDialog().findViewById(R.id.cancel).performClick();
        Intent chooser = Host.nextStartedActivity(2_000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Mis canales"));

        // "No thanks" leaves the player (no interstitial can be had).
        activity.onBackPressed();
        latestDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lostNetworkShowsConnectionDialogAndUnlockGateComesAfterEightMinutes() throws Exception {
        BasePlayer.status_message_button = false;
        BasePlayer activity = player().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_view));

        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.run(500);
        assertTrue(latestDialog() instanceof ConnectionProblemDialog);
        assertTrue(latestDialog().isShowing());

        ShadowLooper.idleMainLooper(479, TimeUnit.SECONDS);
        assertFalse(latestDialog() instanceof UnlockDialog);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog unlock = latestDialog();
        assertTrue(unlock instanceof UnlockDialog);
        assertTrue(unlock.isShowing());
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }

    @Test
    public void showsViewerCountAndSlidesInMessagesFromTheBackEnd() throws Exception {
        server.setSetting("counter_player", 1);
        // VideosActivity turns messages on from the remote config ("message_player_function").
        BasePlayer.status_message_button = true;
        ActivityController<BasePlayer> controller = player();
        BasePlayer activity = controller.get();
        Host.run(1_000);
        View counter = activity.findViewById(R.id.llWatchCount);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvWatchCount)).getText().toString());

        // Switched off remotely, read again at the next resume: the 10 s refresh hides the counter,
        // and a view touched on the timer's thread would end the app.
        Throwable[] timerCrash = {null};
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread.getName().startsWith("Timer-")) timerCrash[0] = e;
        });
        server.setSetting("counter_player", 0);
        controller.pause().resume();

        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl()
                + "/add_message.php?nickname=Ana&message=Hola").openConnection();
        assertEquals(200, post.getResponseCode());
        post.disconnect();

        // Fetched every 15 s, shown in the next 15 s slot (real timers).
        ViewGroup messages = activity.findViewById(R.id.message_container);
        long deadline = System.currentTimeMillis() + 45_000;
        while (messages.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            Host.run(500);
        }
        assertEquals(1, messages.getChildCount());
        assertEquals("Ana: Hola", ((TextView) messages.getChildAt(0).findViewById(R.id.text)).getText().toString());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(timerCrash[0]);
        assertEquals(View.GONE, counter.getVisibility());
    }

    @Test
    public void leftOrClosedThePlayerRefreshesNothingAndEndsItsTimersAndBannerCycle() throws Exception {
        BasePlayer.status_message_button = true;
        Set<Thread> earlier = timersCountingDown();
        ActivityController<BasePlayer> controller = player();
        Set<Thread> watchdogAndMessages = timersCountingDown();
        watchdogAndMessages.removeAll(earlier);
        Host.run(1_000);
        View counter = controller.get().findViewById(R.id.llWatchCount);
        View banner = controller.get().findViewById(R.id.dummieview);

        // Left with a viewer-count request in flight (each resume sends one) while the counter is
        // switched off: nothing refreshes the counter in the background.
        server.setSetting("counter_player", 0);
        controller.pause().resume().pause();
        Host.run(11_000);
        assertEquals(View.VISIBLE, counter.getVisibility());

        // Closed: no timer of the player counts down, and the banner's show/hide cycle stops.
        controller.stop().destroy();
        Host.run(500);
        watchdogAndMessages.retainAll(timersCountingDown());
        assertEquals(Collections.emptySet(), watchdogAndMessages);
        int shown = banner.getVisibility();
        for (int second = 0; second < 40; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(shown, banner.getVisibility());
        }
    }

    /** A player restored offline into a new process, where no settings ever loaded: it locks, as the other screens do. */
    @Test
    public void restoredOfflineWithNoSettingsShowsTheUpdatePrompt() throws Exception {
        Integer available = Settings.INSTANCE.getApp_available();
        String version = Settings.INSTANCE.getApp_version();
        Settings.INSTANCE.setApp_available(null);
        Settings.INSTANCE.setApp_version(null);
        System.setProperty("player.server", "http://127.0.0.1:9"); // nothing answers
        try {
            BasePlayer activity = player().get();
            Host.run(1_000);
            assertTrue(BasePlayer.applocked);
            assertEquals(activity.getString(R.string.lblUpdateMessage), ((SweetAlertDialog) latestDialog()).getTitleText());
        } finally {
            System.setProperty("player.server", server.baseUrl());
            Settings.INSTANCE.setApp_available(available);
            Settings.INSTANCE.setApp_version(version);
            BasePlayer.applocked = false;
        }
    }

    /** Timer threads waiting for a task that is due. */
    static Set<Thread> timersCountingDown() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.getState() == Thread.State.TIMED_WAITING) {
                timers.add(thread);
            }
        }
        return timers;
    }
}
