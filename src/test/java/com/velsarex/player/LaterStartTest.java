/*
 * Tests starts after the first run. Before each test the intro is marked done and the paid and
 * resumed flags are cleared. SplashActivity reads the back end's settings. When the app is open
 * and not outdated it starts MainActivity, which for an unpaid user puts PremiumActivity on top.
 * When the app is closed or a newer version is listed, it shows a dialog whose confirm button
 * opens the store page. The last test sends the process to the background, moves its leave time
 * back more than five minutes and checks that coming back runs the splash again.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starts after the first one: settings checks, the paywall, and the return from the background. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.impl.conn", shadows = LocalNet.NoOutsideNames.class)
public class LaterStartTest {
    BackendServer server;

    @Before
    public void start() throws Exception {
        server = Host.startBackend();
        // A new process: no screen resumed yet, the user unpaid, not past the intro.
        MainActivity.activo = false;
        MainActivity.isPremium = false;
        // Mode 0 is MODE_PRIVATE; commit() writes at once, so the flag is set before any screen
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", 0).edit()
                .putBoolean("isFirstRunNew", false).commit();
    }

    @After
    public void stop() {
        Host.stopBackend(server);
    }

    static String started(Intent intent) {
        // Returns null rather than throwing when nothing started, so assertEquals reports the
        // mismatch instead.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void laterStartOpensMainWithThePaywallOnTop() throws Exception {
        // Taken before the start so that a larger count afterwards shows this start used the
        // Apache client's look-up.
        int lookups = LocalNet.NoOutsideNames.lookups;
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Up to 15 s, because the splash waits on its network checks before moving on.
        Intent main = Host.nextStartedActivity(15_000);
        assertEquals(MainActivity.class.getName(), started(main));
        assertTrue("the ads check went through the Apache client", LocalNet.NoOutsideNames.lookups > lookups);

        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The paywall is started by MainActivity itself, not by the splash.
        Intent paywall = Host.nextStartedActivity(2_000);
        assertEquals(PremiumActivity.class.getName(), started(paywall));
        Robolectric.buildActivity(PremiumActivity.class, paywall).setup();
        Host.run(500);
    }

    @Test
    public void closedAppOrNewerVersionForcesTheUpdate() throws Exception {
        // Three cases: app closed (0), a far newer version, and "3.0.1", which differs from the
        // "3.0.0" that opens main only in its third part.
        Object[][] cases = {{"app_available", 0}, {"app_version", "99.0"}, {"app_version", "3.0.1"}};
        Dialog previous = null;
        for (Object[] setting : cases) {
            server.setSetting((String) setting[0], setting[1]);
            Robolectric.buildActivity(SplashActivity.class).setup();
            Host.run(1_500);

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            // Each case must open a new dialog, not leave the previous one as the latest.
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            previous = dialog;
            dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            // Pressing confirm opens the app's store page.
            Intent store = Host.nextStartedActivity(500);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=com.velsarex.player"), store.getData());

            // Reset to an open app and a low version, so the next case changes only its own
            // setting.
            server.setSetting("app_available", 1);
            server.setSetting("app_version", "1.0");
        }
    }

    @Test
    public void sameVersionWrittenInThreePartsOpensMain() throws Exception {
        server.setSetting("app_version", "3.0.0");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), started(Host.nextStartedActivity(15_000)));
    }

    @Test
    public void returnAfterFiveMinutesRestartsTheSplashThenMain() throws Exception {
        // A later process start: the app-open ad manager exists only once the intro is done.
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(500);
        while (Host.nextStartedActivity(0) != null) {
            // drop what the home screen started
        }

        // The host's part: the process goes to the background and comes back. Its lifecycle owner
        // is one per JVM and counts other tests' screens, so the test sends its events, and its
        // clock: more than five minutes pass.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Order matters: the screen stops first, then the process reports ON_STOP, and the return
        // reverses both before the check runs.
        home.pause().stop();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Field left = AppOpenManager.class.getDeclaredField("resignationDate");
        left.setAccessible(true);
        // 301,000 ms is five minutes and one second, just past the five-minute limit in the test
        // name.
        left.set(applicationdex.appOpenManager, new Date(System.currentTimeMillis() - 301_000));
        home.restart().start();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);

        // The splash must start within 500 ms of the return.
        Intent splash = Host.nextStartedActivity(500);
        assertEquals(SplashActivity.class.getName(), started(splash));
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // The restarted splash goes through its checks again and leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), started(Host.nextStartedActivity(15_000)));
    }
}
