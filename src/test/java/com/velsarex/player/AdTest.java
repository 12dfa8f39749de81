/*
 * Robolectric tests that drive AdActivity and IntroActivity on ShadowMediaPlayer. They check which
 * raw clip each screen plays, that playback starts again after the surface is destroyed and
 * created anew, and what result the ad screen hands back. start() makes every clip in the APK last
 * CLIP_MS and collects each MediaPlayer the app creates into players, in creation order. A test
 * therefore reads the first player at index 0 and the one made for a recreated surface at the last
 * index. Surfaces never appear on their own here, so tests fire the SurfaceHolder callbacks
 * themselves and then move the main looper ahead by fractions of CLIP_MS.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** The bundled clips: the house ad that stands in for a rewarded ad, and the looping intro. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Each clip's duration. Idling CLIP_MS / 2 (1500 ms) lands mid-clip, and a further CLIP_MS
     * goes past the clip's end.
     */
    static final int CLIP_MS = 3_000;

    BackendServer server;
    /**
     * Filled by the create listener. The house-ad test clears it on each pass, so index 0 is
     * always that pass's first player.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = Host.startBackend();
        MainActivity.activo = false; // a new process: no home screen resumed yet
        // The platform's decoder: every clip in the APK plays for CLIP_MS, known by its offset there.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        // MediaInfo(duration, preparationDelay): every source lasts CLIP_MS and is prepared with
        // no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(CLIP_MS, 0));
        // Like the platform's player, it refuses a call made in the wrong state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    @After
    public void stop() {
        Host.stopBackend(server);
    }

    /** The system creates the view's surface once it is on screen. */
    static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The callbacks are copied before the loop, so a callback that registers or removes one
        // while it runs cannot disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The system destroys it when the app goes to the background. */
    static void destroySurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
    }

    /**
     * Builds the DataSource the app's player should hold for a raw resource. It passes through the
     * same offset transform as the app's own descriptor, so two descriptors of one clip compare
     * equal.
     */
    static DataSource raw(int id) throws Exception {
        // Left open, as the views leave theirs (closing needs java.io opened to Robolectric).
        AssetFileDescriptor clip = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(id);
        return DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getDeclaredLength());
    }

    @Test
    public void houseAdPlaysItsClipThenHandsBackTheLinkWith400() throws Exception {
        // Two passes: with firstCustomad true the first clip (R.raw.ad) is expected, and with it
        // false the second (R.raw.ad2).
        boolean[] promoFirst = {true, false};
        int[] clips = {R.raw.ad, R.raw.ad2};
        for (int i = 0; i < 2; i++) {
            MainActivity.firstCustomad = promoFirst[i];
            players.clear();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                    .putExtra("link", "http://127.0.0.1:9/live/uno.m3u8");
            AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
            createSurface(ad.findViewById(R.id.introVideoView));
            // 1500 ms in, the clip is playing but has not completed.
            ShadowLooper.idleMainLooper(CLIP_MS / 2, TimeUnit.MILLISECONDS);
            MediaPlayer player = players.get(0);
            assertEquals(raw(clips[i]), shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());

            // To the background and back: the stopped player is released and the clip plays anew.
            destroySurface(ad.findViewById(R.id.introVideoView));
            // END is the state a released player reaches, so leaving the surface released the
            // player rather than only pausing it.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            createSurface(ad.findViewById(R.id.introVideoView));
            ShadowLooper.idleMainLooper(CLIP_MS / 2, TimeUnit.MILLISECONDS);
            // The last player is the one created for the new surface. Index 0 is the released one.
            assertTrue(players.get(players.size() - 1).isPlaying());

            // The new clip is already 1500 ms in; 3000 ms more passes its end, and its completion
            // finishes the screen with code 400 and the same link it was given.
            ShadowLooper.idleMainLooper(CLIP_MS, TimeUnit.MILLISECONDS);
            assertTrue(ad.isFinishing());
            assertEquals(400, shadowOf(ad).getResultCode());
            assertEquals("http://127.0.0.1:9/live/uno.m3u8", shadowOf(ad).getResultIntent().getStringExtra("link"));
        }
    }

    @Test
    public void tapOnHouseAdOpensPremiumPage() throws Exception {
        // No link extra here; the tap alone must lead to MainActivity.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.findViewById(R.id.introVideoView).performClick();
        assertTrue(ad.isFinishing());
        // Robolectric starts nothing by itself, so the started intent is taken and built into a
        // MainActivity to check that it opens on page index 3.
        Intent main = Host.nextStartedActivity(1_000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void introClipLoops() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        createSurface(intro.findViewById(R.id.intro_video));
        // 7500 ms is two and a half clips. A clip that did not loop would have completed twice by
        // now and the screen could be finishing.
        ShadowLooper.idleMainLooper(CLIP_MS * 5 / 2, TimeUnit.MILLISECONDS);
        MediaPlayer player = players.get(0);
        assertEquals(raw(R.raw.intro), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        assertTrue(!intro.isFinishing());

        // Back from the background, the intro loops again.
        destroySurface(intro.findViewById(R.id.intro_video));
        createSurface(intro.findViewById(R.id.intro_video));
        ShadowLooper.idleMainLooper(CLIP_MS / 2, TimeUnit.MILLISECONDS);
        assertTrue(players.get(players.size() - 1).isPlaying());
    }
}
