package com.tm.events;

import com.tm.device.DeviceInfo;
import com.tm.device.access.StateSource;
import com.tm.tasks.ScheduledTask;
import com.tm.tasks.TaskExecutor;

import java.util.concurrent.TimeUnit;

public class PollingMonitor extends BaseMonitor<PollListener> {

	private StateSource dataSource;
	/**
	 * NONE means no reading yet, or no source. stop() resets it so the first poll after a restart
	 * reports any real level.
	 */
	private int lastLevel = StateSource.NONE;
	private ScheduledTask pollTask;

	PollingMonitor() {
		dataSource = DeviceInfo.stateSource();
	}

	@Override
	public void start() {
		if(dataSource == null) {
			dataSource = DeviceInfo.stateSource();
		}
		schedulePoll();
	}

	private void schedulePoll() {
		// A poll every 100 ms, from 100 ms after start until stop().
		pollTask = TaskExecutor.executor().scheduleRepeating(this::poll, 100L, 100L, TimeUnit.MILLISECONDS);
	}

	@Override
	public void stop() {
		if(pollTask != null) {
			pollTask.cancel();
		}
		lastLevel = StateSource.NONE;
	}

	private void poll() {
		// With no source the result is NONE. That equals the reset value, so nothing is reported.
		int currentLevel = (dataSource == null) ? StateSource.NONE : dataSource.currentState();
		if(currentLevel != lastLevel) {
			notifyListeners(currentLevel);
		}
		lastLevel = currentLevel;
	}

	protected void notifyListeners(int currentLevel) {
		for(PollListener l : getListeners()) {
			l.onLevelChanged(currentLevel);
		}
	}
}
