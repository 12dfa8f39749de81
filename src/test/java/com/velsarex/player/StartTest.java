/*
 * Robolectric test of a first start: the splash screen leads to the intro, its continue button
 * leads to the home screen, and the first-run flag is stored as false on the way, with a local
 * backend running for the test.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startBackend();
    }

    @After
    public void stopServer() {
        Host.stopBackend(server);
    }

    @Test
    public void firstStartGoesThroughIntroToMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Allows the splash screen up to 10 s before it must have started the intro.
        Intent intro = Host.nextStartedActivity(10_000);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        activity.findViewById(R.id.intro_continue).performClick();

        Intent main = Host.nextStartedActivity(1_000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default is true, so the check fails unless the intro actually wrote false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", 0)
                .getBoolean("isFirstRunNew", true));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Host.run(2_000);
    }
}
