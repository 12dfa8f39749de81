/*
 * Robolectric tests of a deferred ticky: app link sent through DeepLinkActivity. The DeferredLink
 * shadow replaces AppLinkData's deferred fetch: it answers once, from a thread of its own, with
 * the link in its static target. start() points target at the Cine list on a Lists server, and
 * stop() clears target and MainActivity.facebookDeeplinkURL, which the next test would otherwise
 * see. On a first run the link passes through IntroActivity to a static of MainActivity. On a
 * later run MainActivity is started with the link, loads the list, and opens ValidListScreen for
 * it.
 */
package com.velsarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import backend.BackendServer;

import com.facebook.applinks.AppLinkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A deferred app link (ticky:) opening the app at a list, on a first and on a later run. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook.applinks",
        shadows = {DeepLinkTest.DeferredLink.class, Lists.RecordingWebView.class})
public class DeepLinkTest {
    BackendServer backend;
    Lists lists;
    String link;

    @Before
    public void start() throws Exception {
        backend = Host.startBackend();
        lists = new Lists();
        lists.pages.put("/cine.json", AddListTest.CINE);
        // The address without its scheme, as host, port and path. The extras carry it in this
        // form.
        link = lists.url("/cine.json").replace("http://", "");
        DeferredLink.target = "ticky://" + link;
    }

    @After
    public void stop() {
        DeferredLink.target = null;
        MainActivity.facebookDeeplinkURL = null;
        lists.stop();
        Host.stopBackend(backend);
    }

    @Test
    public void firstRunHandsTheLinkThroughTheIntroToMain() throws Exception {
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class).setup().get();

        Intent intro = Host.nextStartedActivity(1_000);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(link, intro.getStringExtra("urlDeepLink"));
        assertTrue(deepLink.isFinishing());
        Robolectric.buildActivity(IntroActivity.class, intro).setup().get()
                .findViewById(R.id.intro_continue).performClick();
        // Continuing from the intro leaves the link in MainActivity's static for main to use.
        assertEquals(link, MainActivity.facebookDeeplinkURL);
    }

    @Test
    public void laterRunOpensMainWhichFindsTheLinkedList() throws Exception {
        // isFirstRunNew false marks a later run. commit() writes it before DeepLinkActivity reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstRunNew", false).commit();
        Robolectric.buildActivity(DeepLinkActivity.class).setup();

        Intent main = Host.nextStartedActivity(1_000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getStringExtra("urlDeepLink"));
        Lists.startMain(main);
        // Main loads the link after 5 s; the bare address is tried over https first (the plain
        // server never answers the handshake: about 15 s), then over http.
        for (long end = System.currentTimeMillis() + 40_000;
                lists.requests.isEmpty() && System.currentTimeMillis() < end; ) {
            Host.run(100);
        }
        // The http address of the page is finished, and that finish must start ValidListScreen.
        Lists.finishPage("http://" + link);
        Intent valid = Host.nextStartedActivity(2_000);
        assertEquals(ValidListScreen.class.getName(), valid.getComponent().getClassName());
        assertEquals("http://" + link, valid.getStringExtra("url"));
        // The "dynamic" flag marks a list that came from a link, not from the panel.
        assertTrue(valid.getBooleanExtra("dynamic", false));
        assertTrue(valid.getStringExtra("content").contains("Cine"));
    }

    /** The deferred-link service: hands out the link the install came with, once, later. */
    @Implements(value = AppLinkData.class, isInAndroidSdk = false)
    public static class DeferredLink {
        static String target;

        @Implementation
        protected static void fetchDeferredAppLinkData(Context context, AppLinkData.CompletionHandler handler) {
            // Takes the target and clears it, so any later fetch in the same test gets no link.
            String link = target;
            target = null;
            // The answer comes later, on a thread of the service's own.
            new Thread(() -> {
                AppLinkData data = null;
                if (link != null) {
                    Bundle applink = new Bundle();
                    applink.putString("target_url", link);
                    data = AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", applink));
                }
                // Hands back null when no link is set.
                handler.onDeferredAppLinkDataFetched(data);
            }).start();
        }
    }
}
