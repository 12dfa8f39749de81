package com.tm.device.access;

import android.os.BatteryManager;

/**
 * Reads the battery level in percent from BatteryManager.
 */
public class StateSource {

	/** No reading. */
	public static final int NONE = -2;

	private final BatteryManager batteryManager;

	public StateSource(BatteryManager batteryManager) {
		this.batteryManager = batteryManager;
	}

	/**
	 * The battery level 0-100, or NONE when the platform has none.
	 */
	public int currentState() {
		int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		return (level < 0 || level == Integer.MIN_VALUE) ? NONE : level;
	}
}
