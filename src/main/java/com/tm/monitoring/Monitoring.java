/*
 * Static access to shared monitoring helpers: errors go to the Android log under one tag,
 * settings() builds a new DeviceSettings on each call, and one LimitStore serves every caller.
 */
package com.tm.monitoring;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.tm.device.DeviceInfo;
import com.vodafone.netperform.runtime.NetPerformService;

/**
 * Shared monitoring state: error log, power settings, own process name and the store of reached
 * limits.
 */
public final class Monitoring {

	private static final String TAG = "TM/Monitoring";
	/**
	 * Created once when the class loads, so every limitStore() call returns the same store.
	 */
	private static final LimitStore LIMIT_STORE = new LimitStore();

	private Monitoring() {
	}

	public static void logError(Exception e) {
		Log.e(TAG, "monitoring error", e);
	}

	public static DeviceSettings settings() {
		return new DeviceSettings(NetPerformService.getApplicationFromService());
	}

	public static String currentProcessName() {
		// From Android P the platform names the process directly; older versions search the
		// running processes for this pid, and null results when it is not listed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return Application.getProcessName();
		}
		int pid = Process.myPid();
		for(ActivityManager.RunningAppProcessInfo p : DeviceInfo.processProvider().runningProcesses()) {
			if(p.pid == pid) {
				return p.processName;
			}
		}
		return null;
	}

	public static LimitStore limitStore() {
		return LIMIT_STORE;
	}
}
