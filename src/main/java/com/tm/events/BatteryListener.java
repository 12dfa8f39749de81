/*
 * Callbacks for a change to charging or to discharging.
 */
package com.tm.events;

public interface BatteryListener {
	void onCharging();
	void onDischarging();
}
