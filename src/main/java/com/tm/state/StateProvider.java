/*
 * Maps PowerManager's doze and interactive flags to one ActivityState.
 */
package com.tm.state;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * The device's activity state from PowerManager.
 */
public class StateProvider {

	private final PowerManager powerManager;

	public StateProvider(Context context) {
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	public StateTypes.ActivityState getState() {
		// Doze is checked first, so an idle device reports IDLE rather than INACTIVE;
		// isDeviceIdleMode exists only from API 23, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode()) {
			return StateTypes.ActivityState.IDLE;
		}
		return powerManager.isInteractive() ? StateTypes.ActivityState.ACTIVE : StateTypes.ActivityState.INACTIVE;
	}
}
