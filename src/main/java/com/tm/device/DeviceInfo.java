package com.tm.device;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.Build;

import com.tm.device.access.DisplayProvider;
import com.tm.device.access.ProcessProvider;
import com.tm.device.access.StateSource;
import com.vodafone.netperform.runtime.NetPerformService;

/**
 * Entry point to the device: SDK level, the feature switch and the platform services com.tm reads.
 */
public final class DeviceInfo {

	private DeviceInfo() {
	}

	public static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static Features features() {
		return new Features(NetPerformService.getApplicationFromService());
	}

	public static ProcessProvider processProvider() {
		Context c = NetPerformService.getApplicationFromService();
		return new ProcessProvider((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE));
	}

	/**
	 * The battery level source, or null when the device has no battery service.
	 */
	public static StateSource stateSource() {
		Context c = NetPerformService.getApplicationFromService();
		if(c == null) {
			return null;
		}
		BatteryManager batteryManager = (BatteryManager) c.getSystemService(Context.BATTERY_SERVICE);
		return batteryManager == null ? null : new StateSource(batteryManager);
	}

	public static DisplayProvider displayProvider() {
		Context c = NetPerformService.getApplicationFromService();
		return new DisplayProvider((DisplayManager) c.getSystemService(Context.DISPLAY_SERVICE));
	}
}
