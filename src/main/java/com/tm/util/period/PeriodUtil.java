package com.tm.util.period;

import java.util.Calendar;

public final class PeriodUtil {

    private PeriodUtil() {
    }

    /**
     * Rounds up to the next local midnight (a midnight stays as it is), so a window ending there
     * covers the whole day of t.
     */
    public static long roundToDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if(c.getTimeInMillis() < t) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }
}
