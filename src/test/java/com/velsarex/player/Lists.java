package com.velsarex.player;

import android.content.Context;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the playlist jobs: a playlist server on 127.0.0.1 (path → body, 404 otherwise,
 * every requested path logged) and the pages the app's WebViews were asked to load.
 */
final class Lists {
    final Map<String, String> pages = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    Lists() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String body = pages.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        LOADED.clear();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    /** MainActivity as a returning user opens it: first run done, no statics left from before. */
    static ActivityController<MainActivity> startMain(android.content.Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstRunNew", false).commit();
        MainActivity.activo = false;
        MainActivity.isPremium = false;
        ActivityController<MainActivity> main = intent == null
                ? Robolectric.buildActivity(MainActivity.class).setup()
                : Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.run(1_500);
        return main;
    }

    /**
     * Plays the host's part for a page the app loaded in a WebView: waits until a WebView was asked
     * for the URL, then reports the page finished at that URL; returns that WebView.
     */
    static WebView finishPage(String url) throws InterruptedException {
        for (int waited = 0; waited < 10_000; waited += 100) {
            for (WebView view : LOADED) {
                if (url.equals(shadowOf(view).getLastLoadedUrl())) {
                    LOADED.remove(view);
                    shadowOf(view).getWebViewClient().onPageFinished(view, url);
                    return view;
                }
            }
            Host.run(100);
        }
        throw new AssertionError("no WebView loaded " + url);
    }

    static final List<WebView> LOADED = new CopyOnWriteArrayList<>();

    /** Robolectric's WebView, remembering each view asked to load a page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @RealObject
        WebView view;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            LOADED.add(view);
        }
    }
}
