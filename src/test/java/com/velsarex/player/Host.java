package com.velsarex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import backend.BackendServer;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host's part in tests: the back-end stand-in, and the main looper run as a phone would. */
public final class Host {
    private Host() {
    }

    private static LocalNet net;

    /**
     * Keeps HTTP(S) to outside hosts on this machine ({@link LocalNet}), creates the content
     * providers the manifest declares, starts the back-end stand-in and points the app at it (stop
     * it in @After).
     */
    @SuppressWarnings("unchecked")
    public static BackendServer startBackend() throws Exception {
        net = LocalNet.start();
        Application app = RuntimeEnvironment.getApplication();
        // No Play services here: the advertising-id service the Facebook SDK binds to is refused at
        // once, as on a phone without it, instead of parking a pool thread for good per home screen.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(
                    (Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        BackendServer server = BackendServer.start(0);
        System.setProperty("player.server", server.baseUrl());
        return server;
    }

    public static void stopBackend(BackendServer server) {
        System.clearProperty("player.server");
        server.stop();
        net.stop();
    }

    /** Runs the main looper for the given time, in step with the clock, as background work runs. */
    public static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the app starts an activity, up to the given time; null if none. */
    public static Intent nextStartedActivity(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
