package com.velsarex.player;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's network in tests: HTTP and HTTPS through the JVM's proxy settings go to a server on
 * 127.0.0.1 that answers 404 (HTTPS tunnels fail there), so libraries that fetch on their own
 * (images, SDKs) stay on this machine. The Apache client reads no proxy settings: a test class that
 * reaches it also takes {@link NoOutsideNames}.
 */
final class LocalNet {
    private final HttpServer server;

    private LocalNet(HttpServer server) {
        this.server = server;
    }

    static LocalNet start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        return new LocalNet(server);
    }

    void stop() {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.stop(0);
    }

    /**
     * The Apache client's name look-up, as on a host that knows no outside names: no DNS query
     * leaves the machine. Needs {@code @Config(instrumentedPackages = "org.apache.http.impl.conn")}.
     */
    @Implements(className = "org.apache.http.impl.conn.SystemDefaultDnsResolver", isInAndroidSdk = false)
    public static class NoOutsideNames {
        static volatile int lookups;

        @Implementation
        protected InetAddress[] resolve(String host) throws UnknownHostException {
            lookups++;
            throw new UnknownHostException(host);
        }
    }
}
