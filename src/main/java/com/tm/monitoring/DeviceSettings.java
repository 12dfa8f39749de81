package com.tm.monitoring;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The device's power state, read from the sticky battery broadcast.
 */
public class DeviceSettings {

	private final Context context;

	DeviceSettings(Context context) {
		this.context = context;
	}

	/** Charging, or full while plugged in. */
	public boolean isCharging() {
		int status = batteryStatus();
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	/** Running on battery, or plugged in without charging. */
	public boolean isDischarging() {
		int status = batteryStatus();
		return status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING;
	}

	private int batteryStatus() {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
				: battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	}
}
