/*
 * Keeps one NetworkStatsManager in a lazily created singleton and turns an app's traffic history
 * into UsageRecord lists. readRecords queries mobile buckets and then wifi buckets into one list,
 * so mobile records come first and each record carries bytes for only the network it came from.
 * sum then adds the records that start inside a window into one total, so a window holding both
 * kinds gets mobile and wifi counts side by side.
 */
package com.tm.usage.history;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.vodafone.netperform.runtime.NetPerformService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an app's traffic history from NetworkStatsManager, one record per stats bucket.
 */
public class UsageReader {

    private static UsageReader instance;

    private final NetworkStatsManager statsManager;

    private UsageReader(NetworkStatsManager statsManager) {
        this.statsManager = statsManager;
    }

    /**
     * synchronized, so two threads making the first call together create only one instance; the
     * service application must be available at that first call.
     */
    public static synchronized UsageReader getInstance() {
        if(instance == null) {
            Context c = NetPerformService.getApplicationFromService();
            instance = new UsageReader((NetworkStatsManager) c.getSystemService(Context.NETWORK_STATS_SERVICE));
        }
        return instance;
    }

    /**
     * Mobile (all SIMs) and wifi buckets of the uid between from and to.
     */
    @SuppressWarnings("deprecation")
    public List<UsageRecord> readRecords(long from, long to, int uid) {
        List<UsageRecord> records = new ArrayList<>();
        readBuckets(ConnectivityManager.TYPE_MOBILE, from, to, uid, records);
        readBuckets(ConnectivityManager.TYPE_WIFI, from, to, uid, records);
        return records;
    }

    @SuppressWarnings("deprecation")
    private void readBuckets(int networkType, long from, long to, int uid, List<UsageRecord> records) {
        // stats is closed in finally, so the query's resources are released even if reading a
        // bucket throws.
        NetworkStats stats = statsManager.queryDetailsForUid(networkType, null, from, to, uid);
        try {
            // One Bucket object is reused, and getNextBucket overwrites it each turn, so its
            // values are copied into a new record before the next read.
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while(stats.getNextBucket(bucket)) {
                UsageRecord record = new UsageRecord(bucket.getStartTimeStamp(), bucket.getEndTimeStamp());
                if(networkType == ConnectivityManager.TYPE_MOBILE) {
                    record.getBytes().mobileRx = bucket.getRxBytes();
                    record.getBytes().mobileTx = bucket.getTxBytes();
                } else {
                    record.getBytes().wifiRx = bucket.getRxBytes();
                    record.getBytes().wifiTx = bucket.getTxBytes();
                }
                records.add(record);
            }
        } finally {
            stats.close();
        }
    }

    /**
     * Adds up the records that start within [start, end).
     */
    public static UsageRecord sum(List<UsageRecord> records, long start, long end) {
        // The total keeps the window bounds, not those of the records, and stays all zeros when no
        // record matches.
        UsageRecord total = new UsageRecord(start, end);
        for(UsageRecord r : records) {
            // Only a record's start decides membership: with buckets starting at 0, 3600000 and
            // 7200000 ms and the window [0, 7200000), the first two are summed in full even if the
            // second ends after 7200000.
            if(r.start >= start && r.start < end) {
                total.getBytes().mobileRx += r.getBytes().mobileRx;
                total.getBytes().mobileTx += r.getBytes().mobileTx;
                total.getBytes().wifiRx += r.getBytes().wifiRx;
                total.getBytes().wifiTx += r.getBytes().wifiTx;
            }
        }
        return total;
    }
}
