/*
 * Fakes the platform's network stats binder with two dynamic proxies. install registers a service
 * proxy whose open calls all return one session proxy. That session answers
 * getHistoryIntervalForUid from a static map of NetworkStatsHistory keyed by match rule and uid.
 * Tests fill the map with record and empty it with clear. The map is static and outlives a test,
 * so clear must run between tests.
 */
package com.tm.testing;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the platform's network stats service under Robolectric (which publishes none): it holds
 * recorded traffic per uid and network and answers NetworkStatsManager's per-uid history queries.
 */
public final class NetworkStatsFake {

    /**
     * One-hour buckets; recordData splits a span's bytes over the buckets it overlaps.
     */
    private static final long HOUR = 3_600_000L;
    private static final Map<String, NetworkStatsHistory> HISTORY = new HashMap<>();

    private NetworkStatsFake() {
    }

    /** Publishes the service as "netstats"; call before anything asks for NetworkStatsManager. */
    public static void install() {
        INetworkStatsSession session = (INetworkStatsSession) Proxy.newProxyInstance(
                INetworkStatsSession.class.getClassLoader(), new Class<?>[]{INetworkStatsSession.class},
                (proxy, method, args) -> {
                    switch(method.getName()) {
                        case "getHistoryIntervalForUid":
                            // Only the template's match rule and args[1], used as the uid, pick
                            // the history. Other arguments are ignored, so the whole stored
                            // history comes back and the caller must filter by time.
                            return history(((NetworkTemplate) args[0]).getMatchRule(), (Integer) args[1]);
                        case "close":
                            return null;
                        default:
                            // Object methods and any other call go to objectMethod. It throws
                            // UnsupportedOperationException for unknown names, so an unexpected
                            // call makes the test fail.
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
        INetworkStatsService service = (INetworkStatsService) Proxy.newProxyInstance(
                INetworkStatsService.class.getClassLoader(), new Class<?>[]{INetworkStatsService.class},
                (proxy, method, args) -> {
                    switch(method.getName()) {
                        case "openSession":
                        case "openSessionForUsageStats":
                            // Both open calls return the same session, and close does nothing, so
                            // the session stays usable after close.
                            return session;
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, service);
    }

    public static synchronized void clear() {
        HISTORY.clear();
    }

    /** Records traffic of a uid on wifi or mobile between start and end (epoch ms). */
    public static synchronized void record(int uid, boolean wifi, long start, long end, long rxBytes, long txBytes) {
        // Only MATCH_WIFI and MATCH_MOBILE keys are ever written, so a query with any other match
        // rule finds no entry.
        String key = key(wifi ? NetworkTemplate.MATCH_WIFI : NetworkTemplate.MATCH_MOBILE, uid);
        NetworkStatsHistory h = HISTORY.get(key);
        if(h == null) {
            h = new NetworkStatsHistory(HOUR);
            HISTORY.put(key, h);
        }
        h.recordData(start, end, rxBytes, txBytes);
    }

    private static synchronized NetworkStatsHistory history(int matchRule, int uid) {
        NetworkStatsHistory h = HISTORY.get(key(matchRule, uid));
        // Returns a copy at the same bucket size, so the caller cannot change stored data. An
        // unknown key gives an empty history, not null.
        return h != null ? new NetworkStatsHistory(h, HOUR) : new NetworkStatsHistory(HOUR);
    }

    private static String key(int matchRule, int uid) {
        // For example, uid 10123 under the mobile rule gives the MATCH_MOBILE number, a colon and
        // "10123".
        return matchRule + ":" + uid;
    }

    private static Object objectMethod(Object proxy, String name, Object[] args) {
        switch(name) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                // Identity equality, matching the identity hash code above.
                return proxy == args[0];
            case "toString":
                return "NetworkStatsFake";
            default:
                throw new UnsupportedOperationException(name);
        }
    }
}
