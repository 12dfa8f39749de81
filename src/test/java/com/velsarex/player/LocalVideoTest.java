/*
 * Drives the local-videos tab and the two player screens under Robolectric, against a back-end
 * started before each test and stopped after it. videoFile writes a small file to external storage
 * and registers its size, duration and one frame with the metadata-retriever shadow, so the app's
 * scan and thumbnail code find a readable video. The tab tests build MainActivity, click the
 * videos section, poll the grid until items appear, and read each item's thumbnail from its first
 * child and its name from its second. The player tests check which URI each VideoView was given
 * and its play state. The last test raises the required version held in a back-end setting and
 * checks that playback pauses behind a dialog.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.velsarex.player.fragments.LocalVideoFragment;
import com.velsarex.player.views.ColumnItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/** Video files on the device: the local videos tab, and files other apps hand over. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {
    /**
     * Its settings are changed while a player is open in the version test.
     */
    BackendServer server;

    @Before
    public void start() throws Exception {
        // A new back-end per test, stopped in stop(), so settings written by one test do not reach
        // the next.
        server = Host.startBackend();
        MainActivity.activo = false; // a new process: no home screen resumed yet
    }

    @After
    public void stop() {
        // Both lock flags are static and live for the whole process, so they are cleared here or
        // they would carry into the next test.
        PlayerFileActivity.applocked = PlayerOutsideFileActivity.applocked = false;
        Host.stopBackend(server);
    }

    /** A file on external storage, with the frame the platform's decoder would give for it. */
    static File videoFile(String dir, String name, int color) throws Exception {
        // mkdirs creates nested folders such as DCIM/Camera in one call.
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a few bytes are written; width, height, duration and frame all come from the
            // shadow entries registered under the absolute path below.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // Duration is in milliseconds, so 2000 is a two-second clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The bitmap matches the 64x48 size reported above and is filled with the caller's color,
        // so a test can tell from one pixel which file a thumbnail came from.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        // The frame time is in microseconds: 1,000,000 is one second, inside the two-second clip.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, frame);
        return file;
    }

    @Test
    public void localTabListsVideoFilesAndPlaysTheTappedOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File movie = videoFile("Movies", "fiesta.mp4", 0xffff0000);
        // A second video in another folder and a text file beside the first: the expected list
        // holds both videos and no text file, so the scan must descend into folders and skip the
        // non-video file.
        videoFile("DCIM/Camera", "clip.3gp", 0xff00ff00);
        new File(movie.getParentFile(), "notes.txt").createNewFile();
        // Granted up front, so clicking the tab scans at once instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1_000);
        // Emptied so that, after the tap, nextStartedActivity returns the player intent and not
        // something the home screen launched.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the home screen started on its own
        }
        main.findViewById(R.id.section_videos).performClick();
        AutoGridLayout grid = main.findViewById(R.id.listview);
        // Polls at most 50 rounds of 100 until both files are shown, because the scan's results
        // arrive after the click and not during it.
        for (int i = 0; i < 50 && grid.getChildCount() < 2; i++) {
            Host.run(100);
        }

        List<String> names = new ArrayList<>();
        ColumnItem fiesta = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child is a ColumnItem whose child 0 is the thumbnail ImageView and child 1
            // the name TextView.
            ColumnItem item = (ColumnItem) grid.getChildAt(i);
            TextView name = (TextView) item.getChildAt(1);
            names.add(name.getText().toString());
            if (name.getText().toString().equals("fiesta.mp4")) fiesta = item;
        }
        // Sorted because the test does not fix the order in which files are listed.
        Collections.sort(names);
        assertEquals(Arrays.asList("clip.3gp", "fiesta.mp4"), names);
        // The thumbnail is the file's own frame.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) fiesta.getChildAt(0)).getDrawable()).getBitmap();
        // 0xffff0000 was passed for fiesta.mp4 and a different color for clip.3gp, so this pixel
        // ties the item to its own file's frame.
        assertEquals(0xffff0000, thumb.getPixel(0, 0));

        fiesta.performClick();
        Intent play = Host.nextStartedActivity(1_000);
        assertEquals(PlayerFileActivity.class.getName(), play.getComponent().getClassName());
        // The started intent is only recorded, so the player is built from it here to inspect its
        // video view.
        PlayerFileActivity player = Robolectric.buildActivity(PlayerFileActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView)
                player.findViewById(R.id.video_play_activity_video_view));
        // The view must get a file URI built from the tapped file's path, not the other video's.
        assertEquals(Uri.fromFile(movie).toString(), video.getVideoURIString());
        // START means playback was started without any further tap.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /**
     * Waits until the grid holds at least count items (at most 50 rounds of 100), then runs 300
     * more so an item added after that count would still be seen, and returns the sorted names.
     */
    private static List<String> shown(AutoGridLayout grid, int count) throws Exception {
        for (int i = 0; i < 50 && grid.getChildCount() < count; i++) {
            Host.run(100);
        }
        Host.run(300);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) ((ColumnItem) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    /** Storage asked for (again after a refusal), the scan once granted, and a new scan on each return. */
    @Test
    public void localTabAsksForStorageAndScansAgainOnReturn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        videoFile("Movies", "fiesta.mp4", 0xffff0000);
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1_000);
        AutoGridLayout grid = main.findViewById(R.id.listview);

        // No permission is granted yet, so this click makes the tab request it.
        main.findViewById(R.id.section_videos).performClick();
        // The shadow records the last request; its requestCode is handed back in the result below.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(storage, asked.requestedPermissions[0]);
        // Delivers a refusal straight to the activity, as the system dialog's answer would arrive.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a refusal the platform reports that a rationale should be shown; the tab must
        // still ask again on the next visit.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // Leaving for the list section and coming back re-enters the tab, which is the return that
        // makes it ask again.
        main.findViewById(R.id.section_list).performClick();
        main.findViewById(R.id.section_videos).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // A different request object shows a second request was made, not the first one read
        // twice.
        assertNotSame(asked, again);

        // Granted in the application shadow as well as reported in the result, so a permission
        // check made after the callback also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("fiesta.mp4"), shown(grid, 1));

        // Added after the first scan, so it can only appear if the tab scans again on return.
        videoFile("DCIM/Camera", "clip.3gp", 0xff00ff00);
        main.findViewById(R.id.section_list).performClick();
        main.findViewById(R.id.section_videos).performClick();
        assertEquals(Arrays.asList("clip.3gp", "fiesta.mp4"), shown(grid, 2));
        // Two entries and not three: the rescan replaces the earlier result instead of appending
        // to it.
        assertEquals(2, LocalVideoFragment.arrayOfLocalVideos.size());
    }

    @Test
    public void videoHandedOverByAnotherAppPlays() throws Exception {
        // The test checks only the URI handed to the view, not that anything loads from it.
        Uri uri = Uri.parse("http://127.0.0.1:9/shared/clip.mp4");
        // A typed, browsable view intent, as another app would send; the manifest's filter has to
        // match both action, category and type for resolution to succeed.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution runs against the app's manifest in the shadow package manager, so this checks
        // that the outside player, not the file player, claims such intents.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(PlayerOutsideFileActivity.class.getName(), target.activityInfo.name);

        // Made explicit to the resolved activity before building it, as the system would do on
        // launch.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        PlayerOutsideFileActivity player = Robolectric.buildActivity(PlayerOutsideFileActivity.class, view).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView)
                player.findViewById(R.id.video_play_activity_video_view));
        // The remote URI is passed to the view unchanged.
        assertEquals(uri.toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /**
     * Both players compare the required version part by part: "3.0.0" is this version, "3.0.1" a
     * newer one, which pauses the video behind the update prompt. A closed player shows no prompt.
     */
    @Test
    public void newerRequiredVersionPausesThePlayerBehindTheUpdatePrompt() throws Exception {
        // One intent serves both player classes; each reads its URI from the intent data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/shared/clip.mp4"));
        for (Class<? extends Activity> type : Arrays.asList(PlayerFileActivity.class, PlayerOutsideFileActivity.class)) {
            // Set before setup, so the check on the first resume finds no newer version and
            // playback starts.
            server.setSetting("app_version", "3.0.0");
            ActivityController<? extends Activity> player = Robolectric.buildActivity(type, view).setup();
            Host.run(1_000);
            ShadowVideoView video = shadowOf((android.widget.VideoView)
                    player.get().findViewById(R.id.video_play_activity_video_view));
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

            // Higher only in the last part, which the part-by-part comparison already counts as
            // newer.
            server.setSetting("app_version", "3.0.1");
            // Kept so the assertion below can show that the dialog after the resume is a new one,
            // not an earlier dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            // Pausing and resuming runs the version check again with the new setting.
            player.pause().resume();
            Host.run(1_000);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertNotSame(before, prompt);
            assertTrue(prompt.isShowing());
            assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

            // The player is finished before the next resume, so the check started by that resume
            // meets a closing player; after the wait the latest dialog is still the earlier
            // prompt.
            player.pause().get().finish();
            player.resume().pause().stop().destroy();
            Host.run(1_000);
            assertSame(prompt, ShadowDialog.getLatestDialog());
        }
    }
}
