package com.tm.monitoring.usage.sim;

import android.database.Cursor;
import android.provider.CallLog;

import com.tm.usage.SimLimitEntry;
import com.tm.util.period.UsagePeriod;
import com.vodafone.netperform.runtime.NetPerformService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads call time from the call log.
 */
public class SimUsageReader {

    /** One call: when it started, how long it lasted and over which network. */
    public static class SimUsageRecord {
        final long date;
        final long seconds;
        final SimLimitEntry.NetworkType networkType;

        SimUsageRecord(long date, long seconds, SimLimitEntry.NetworkType networkType) {
            this.date = date;
            this.seconds = seconds;
            this.networkType = networkType;
        }
    }

    /** Call time added up. */
    public static class CallTime {
        private final long seconds;

        CallTime(long seconds) {
            this.seconds = seconds;
        }

        public long getSeconds() {
            return seconds;
        }
    }

    public SimUsageReader() {
    }

    /**
     * The calls of the period made on the given SIM (its phone account id in the call log), or on
     * any SIM when subscriberId is null.
     */
    public List<SimUsageRecord> read(UsagePeriod period, String subscriberId) {
        List<SimUsageRecord> records = new ArrayList<>();
        String selection = CallLog.Calls.DATE + " >= ? AND " + CallLog.Calls.DATE + " < ?";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(period.getStart()));
        args.add(String.valueOf(period.getEnd()));
        if(subscriberId != null) {
            selection += " AND " + CallLog.Calls.PHONE_ACCOUNT_ID + " = ?";
            args.add(subscriberId);
        }
        String[] projection = {CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.FEATURES};
        Cursor cursor = NetPerformService.getApplicationFromService().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, projection, selection, args.toArray(new String[0]), null);
        if(cursor == null) {
            return records;
        }
        try {
            while(cursor.moveToNext()) {
                boolean wifi = (cursor.getInt(2) & CallLog.Calls.FEATURES_WIFI) != 0;
                records.add(new SimUsageRecord(cursor.getLong(0), cursor.getLong(1),
                        wifi ? SimLimitEntry.NetworkType.WIFI : SimLimitEntry.NetworkType.MOBILE));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /** The calls that started within [start, end). */
    public List<SimUsageRecord> filter(List<SimUsageRecord> records, long start, long end) {
        List<SimUsageRecord> result = new ArrayList<>();
        for(SimUsageRecord r : records) {
            if(r.date >= start && r.date < end) {
                result.add(r);
            }
        }
        return result;
    }

    /** Total call time over the given network. */
    public CallTime select(List<SimUsageRecord> records, SimLimitEntry.NetworkType networkType) {
        long seconds = 0;
        for(SimUsageRecord r : records) {
            if(r.networkType == networkType) {
                seconds += r.seconds;
            }
        }
        return new CallTime(seconds);
    }
}
