package com.tm.util.period;

import com.tm.time.Clock;

/**
 * A time window [start, end) in epoch ms.
 */
public class UsagePeriod {

    private final long start;
    private final long end;

    private UsagePeriod(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /** The last n days, up to now. */
    public static UsagePeriod fromDays(int days) {
        long now = Clock.now();
        return new UsagePeriod(now - days * 86400000L, now);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
