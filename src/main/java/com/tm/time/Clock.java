package com.tm.time;

import android.os.SystemClock;

public final class Clock {

	private Clock() {
	}

	/** Milliseconds since boot, not counting deep sleep. */
	public static long uptime() {
		return SystemClock.uptimeMillis();
	}

	/** Wall-clock time, epoch milliseconds. */
	public static long now() {
		return System.currentTimeMillis();
	}
}
