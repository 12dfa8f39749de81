package com.velsarex.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Pair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playlist download through the URL forms a user may type. A local server answers for 127.0.0.1
 * and, as the HTTP and HTTPS proxy, for made-up host names, so no request leaves this machine.
 * It speaks no TLS: every https:// attempt fails, as a host without a certificate would.
 */
@RunWith(RobolectricTestRunner.class)
public class TickyPlaylistTest {
    static final String PLAYLIST = "{\"name\":\"Mis canales\",\"avatar\":\"http://list.test/a.png\","
            + "\"categories\":[{\"name\":\"Cine\",\"videos\":[{\"name\":\"Uno\",\"url\":\"http://list.test/1.m3u8\","
            + "\"load-balancer-url\":[\"http://list.test/b.m3u8\"]},{\"name\":\"Dos\",\"url\":\"http://list.test/2.mp4\"}]},"
            + "{\"name\":\"Series\",\"videos\":[]}]}";

    HttpServer server;
    int port;
    final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            requests.add(host + path);
            String body = null;
            if (path.equals("/list.json") && (host.startsWith("list.test") || host.startsWith("127.0.0.1"))) {
                body = PLAYLIST;
            } else if (path.equals("/short")) {
                body = "{\"a\":1}";
            } else if (path.equals("/page")) {
                body = "<!DOCTYPE html><html><body>" + PLAYLIST + "</body></html>";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    @After
    public void stopServer() {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.stop(0);
    }

    Pair<String, TickyPlaylist> download(String url) {
        return TickyPlaylist.Companion.downloadPlaylistWithFlexibleUrl(url);
    }

    @Test
    public void bareHostFallsBackFromHttpsToHttpAndParsesThePlaylist() {
        Pair<String, TickyPlaylist> result = download("list.test/list.json");

        assertEquals("http://list.test/list.json", result.getFirst());
        TickyPlaylist playlist = result.getSecond();
        assertEquals("Mis canales", playlist.getName());
        assertEquals(2, playlist.getCategories().size());
        TickyCategory movies = playlist.getCategories().get(0);
        assertEquals("Cine", movies.getName());
        assertEquals(2, movies.getVideos().size());
        assertEquals("http://list.test/2.mp4", movies.getVideos().get(1).getUrl());
        assertEquals("http://list.test/b.m3u8", movies.getVideos().get(0).getLoadBalancerUrl().get(0));
        // The add flow hands the playlist on as its JSON: rebuilt from it, the video keeps its balanced URLs.
        assertEquals(List.of("http://list.test/b.m3u8"), new TickyPlaylist(playlist.toJson())
                .getCategories().get(0).getVideos().get(0).getLoadBalancerUrl());
        assertEquals(0, playlist.getCategories().get(1).getVideos().size());
    }

    @Test
    public void httpsUrlFallsBackToHttp() {
        Pair<String, TickyPlaylist> result = download("https://list.test/list.json");

        assertEquals("http://list.test/list.json", result.getFirst());
        assertEquals("Mis canales", result.getSecond().getName());
    }

    @Test
    public void wwwHostsFallBackToTheHostWithoutWww() {
        Pair<String, TickyPlaylist> bare = download("www.list.test/list.json");
        assertEquals("http://list.test/list.json", bare.getFirst());
        assertEquals("Mis canales", bare.getSecond().getName());
        assertEquals(List.of("www.list.test/list.json", "list.test/list.json"), requests);

        Pair<String, TickyPlaylist> https = download("https://www.list.test/list.json");
        assertEquals("http://list.test/list.json", https.getFirst());
        assertEquals("Mis canales", https.getSecond().getName());
    }

    @Test
    public void pastebinLinksAreRewrittenToTheirRawHttpsPage() {
        Pair<String, TickyPlaylist> result = download("http://pastebin.com/AbC123");

        assertEquals("https://pastebin.com/raw/AbC123", result.getFirst());
        assertNull(result.getSecond());
    }

    @Test
    public void shortAndHtmlBodiesAreNoPlaylist() {
        String base = "http://127.0.0.1:" + port;
        assertEquals("Mis canales", download(base + "/list.json").getSecond().getName());
        assertNull(download(base + "/short").getSecond());
        assertNull(download(base + "/page").getSecond());
        assertNull(download(base + "/missing").getSecond());
    }
}
