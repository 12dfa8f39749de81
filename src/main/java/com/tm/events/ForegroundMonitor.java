/*
 * Reports app foreground and background changes to ForegroundListeners by tracking started
 * activities through the Application's lifecycle callbacks. start() clears the list and registers
 * the callbacks, retrying every 200 ms until the Application exists. It then seeds the flag from
 * the own process's importance without notifying anyone. Each listener passed to notifyListener is
 * told the current state at once. Later changes fire when a start leaves one entry in the list or
 * a stop leaves it empty.
 */
package com.tm.events;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import com.tm.device.DeviceInfo;
import com.tm.monitoring.Monitoring;
import com.tm.tasks.TaskExecutor;
import com.vodafone.netperform.runtime.NetPerformService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class ForegroundMonitor extends BaseMonitor<ForegroundListener> implements Application.ActivityLifecycleCallbacks {

	/**
	 * Hash codes of started activities. Duplicates are kept, and each remove drops one occurrence.
	 */
	final List<Integer> startedActivities = new ArrayList<>();

	private boolean inForeground = false;

	ForegroundMonitor() {
		tag = tag + this.getClass().getName();
	}	 

	@Override
	public void start() {
		startedActivities.clear();
		registerCallbacks();
	}

	@Override
	public void stop() {
		if(getApplication() != null) {
			getApplication().unregisterActivityLifecycleCallbacks(this);
		}
		// inForeground is left as it is, so a listener added after stop still gets the last known
		// state.
		startedActivities.clear();
	}

	@Override
	public synchronized void notifyListener(ForegroundListener listener) {
		super.notifyListener(listener);
		if(inForeground) {
			listener.onForeground();	
		} else {
			listener.onBackground();
		}
	}

	private synchronized void notifyForeground() {
		for(ForegroundListener fl : getListeners()) {
			fl.onForeground();
		}
	}

	private synchronized void notifyBackground() {
		for(ForegroundListener fl : getListeners()) {
			fl.onBackground();	
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// An activity restarting for a configuration change is not counted. Its stop is not
		// counted either, so a rotation does not report background. Destroy removes it from the list.
		if(!activity.isChangingConfigurations()) {
			startedActivities.add(activity.hashCode());
		}
		// Foreground is announced whenever the list holds exactly one entry after a start,
		// including a start that added nothing.
		if(startedActivities.size() == 1) {
			inForeground = true;
			notifyForeground();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		if(!activity.isChangingConfigurations()) {
			// The cast selects remove(Object), so the hash code value is removed rather than the
			// element at that index.
			startedActivities.remove((Integer)activity.hashCode());
		}
		if(startedActivities.isEmpty()) {
			inForeground = false;
			notifyBackground();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		startedActivities.remove((Integer)activity.hashCode());
	}
	
	private void registerCallbacks() {
		if(getApplication() != null) {
			getApplication().registerActivityLifecycleCallbacks(this);
			checkInitialState();
		} else {
			// Application not available yet: retry after a short delay.
			// Retries every 200 ms with no limit until the Application is available.
			TaskExecutor.executor().execute(this::registerCallbacks, 200L, TimeUnit.MILLISECONDS);
		}
	}

	private void checkInitialState() {
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = DeviceInfo.processProvider().runningProcesses();
		String ownProcessName = Monitoring.currentProcessName();
		for(ActivityManager.RunningAppProcessInfo p : runningAppProcesses) {
			if(p.processName.equals(ownProcessName)) {
				// Only the first process with the own name sets the flag. With no match, the flag
				// keeps its previous value.
				inForeground = p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				break;
			}
		}
	}
	 
	Application getApplication() {
		return NetPerformService.getApplicationFromService();
	}
}
