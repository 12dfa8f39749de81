package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;
import com.velsarex.player.dialogs.OpenDirectLinkDialog;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** The direct-play tab: a URL typed into its dialog is checked on a local server, then played. */
@RunWith(RobolectricTestRunner.class)
public class DirectPlayTest {
    BackendServer backend;
    HttpServer media;
    String base;
    MainActivity main;

    @Before
    public void start() throws Exception {
        backend = Host.startBackend();
        MainActivity.activo = false; // a new process: no home screen resumed yet
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // getPath() excludes the query string, so "/movie.mp4?t=1" matches, and
            // equalsIgnoreCase lets "/live/INDEX.M3U8" answer 200 too.
            boolean known = path.equalsIgnoreCase("/movie.mp4") || path.equalsIgnoreCase("/live/index.m3u8");
            // A length of -1 sends no body; only the status code is checked.
            exchange.sendResponseHeaders(known ? 200 : 404, -1);
            exchange.close();
        });
        media.start();
        base = "http://127.0.0.1:" + media.getAddress().getPort();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1_000);
        // Empties the started-activity queue, so later reads see only activities the test itself
        // caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the home screen started on its own
        }
        // Switches to the play page, which holds the link button used by submit().
        main.findViewById(R.id.section_play).performClick();
    }

    @After
    public void stop() {
        media.stop(0);
        Host.stopBackend(backend);
    }

    OpenDirectLinkDialog submit(String url) throws Exception {
        main.findViewById(R.id.link).performClick();
        // Takes the most recent dialog; the cast fails if the link button opened anything else.
        OpenDirectLinkDialog dialog = (OpenDirectLinkDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_playlist)).setText(url);
        dialog.findViewById(R.id.agregar_btn).performClick();
        return dialog;
    }

    @Test
    public void mp4AndHlsUrlsThatAnswerArePlayed() throws Exception {
        for (String url : new String[]{base + "/movie.mp4", base + "/live/index.m3u8",
                base + "/movie.mp4?t=1", base + "/live/INDEX.M3U8"}) {
            OpenDirectLinkDialog dialog = submit(url);
            // Waits up to 5 s because the URL is checked over HTTP before the player is started.
            Intent play = Host.nextStartedActivity(5_000);
            assertEquals(PlayerFileActivity.class.getName(), play.getComponent().getClassName());
            assertFalse(dialog.isShowing());

            // Builds the player from the started intent, so the URI checked below comes from that
            // intent.
            PlayerFileActivity player = Robolectric.buildActivity(PlayerFileActivity.class, play).setup().get();
            ShadowVideoView video = shadowOf((android.widget.VideoView)
                    player.findViewById(R.id.video_play_activity_video_view));
            // The URI must equal the typed text unchanged, with its query and letter case kept.
            assertEquals(url, video.getVideoURIString());
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        }
    }

    @Test
    public void emptyFieldOrUnansweredUrlShowsNotAvailable() throws Exception {
        // Covers an empty field and a path the media server answers with 404.
        for (String url : new String[]{"", base + "/gone.mp4"}) {
            OpenDirectLinkDialog dialog = submit(url);
            // A fixed wait is used because no activity is expected, so nothing would end a shorter
            // wait early.
            Host.run(3_000);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert instanceof AlertDialog);
            assertTrue(alert.isShowing());
            assertEquals(main.getString(R.string.lblVideoNotAvailablenow),
                    ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // The link dialog stays open beneath the alert.
            assertTrue(dialog.isShowing());
            // Its back button closes it and clears the field.
            ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idles the main looper so the dismissal and field clearing run before the check.
            ShadowLooper.idleMainLooper();
            assertEquals("", ((EditText) dialog.findViewById(R.id.url_playlist)).getText().toString());
            // Dismissed so the next round's submit() opens and reads a new dialog.
            dialog.dismiss();
        }

        // Closed with the system back key instead, the alert still comes for the next failed URL.
        OpenDirectLinkDialog dialog = submit(base + "/gone.mp4");
        Host.run(3_000);
        // Dismisses the alert with back instead of its button.
        ShadowDialog.getLatestDialog().onBackPressed();
        dialog.findViewById(R.id.agregar_btn).performClick();
        Host.run(3_000);
        // A second failed submit from the same dialog must show a new alert.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
