/*
 * Reads the running app processes from the ActivityManager handed in at construction, so callers
 * never see null.
 */
package com.tm.device.access;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes through ActivityManager.
 */
public class ProcessProvider {

	private final ActivityManager activityManager;

	public ProcessProvider(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	public List<ActivityManager.RunningAppProcessInfo> runningProcesses() {
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// ActivityManager returns null when no process is listed; the empty list lets callers loop
		// without a null check.
		return processes == null ? new ArrayList<>() : processes;
	}
}
