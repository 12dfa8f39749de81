package com.tm.usage.history;

import com.tm.usage.UsageBytes;

/**
 * The bytes an app moved in the interval [start, end).
 */
public class UsageRecord {

    final long start;
    final long end;
    private final UsageBytes bytes = new UsageBytes();

    UsageRecord(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public UsageBytes getBytes() {
        return bytes;
    }
}
