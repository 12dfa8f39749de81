/*
 * Tells BatteryListeners whether the device is charging or discharging, reading both states from
 * Monitoring settings each time a check runs. A check runs from a task scheduled 5 s after
 * start(), or after screen-on while not charging. It also runs from battery-changed broadcasts
 * that arrive while the state provider reports ACTIVE, at most once per 20 s. stop(), screen-off
 * and a check that finds charging all cancel the pending task.
 */
package com.tm.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tm.device.DeviceInfo;
import com.tm.monitoring.Monitoring;
import com.tm.state.StateProvider;
import com.tm.state.StateTypes;
import com.tm.tasks.ScheduledTask;
import com.tm.tasks.TaskExecutor;
import com.tm.time.Clock;

import java.util.concurrent.TimeUnit;

public class BatteryMonitor extends BaseMonitor<BatteryListener> implements ScreenListener {

	final class BatteryChangedReceiver extends BroadcastReceiver {
		/**
		 * Uptime of the last broadcast that ran a check. It starts at 0, so the first broadcast
		 * runs a check once uptime exceeds the interval.
		 */
		long lastEventTime;
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if(stateProvider.getState() == StateTypes.ActivityState.ACTIVE) {
					if(action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
						runIfIntervalElapsed(20_000L);
					}
				}
			} catch(Exception e) {
				Monitoring.logError(e);
			} 
		}

		private void runIfIntervalElapsed(long intervalMillis) {
			// Intervals below 2 s are raised to 2 s. With 20 000 and a last run at 100 000, an
			// event at 115 000 is skipped and one at 121 000 runs. Because abs is used, a backward
			// step of more than the interval also runs a check.
			long runInterval = (intervalMillis < 2_000L) ? 2_000L : intervalMillis;
			long now = Clock.uptime();
			if(Math.abs(now - lastEventTime) > runInterval) {
				lastEventTime = now;
				runCheck();
			}
		}
	}

	private final BatteryChangedReceiver batteryReceiver = new BatteryChangedReceiver();
	private final ScreenStateReceiver screenMonitor;

	private Context context;
	private ScheduledTask pollFuture;
	private StateProvider stateProvider;

	BatteryMonitor(Context c, StateProvider sp) {
		context = c;
		screenMonitor = new ScreenStateReceiver(c);
		stateProvider = sp;
		// Both registrations are skipped below SDK M, so on older devices neither broadcasts nor
		// screen changes reach this monitor and only start() schedules a check.
		if(DeviceInfo.sdkVersion() >= Build.VERSION_CODES.M) {
			registerBatteryReceiver();
			registerScreenListener();
		}
	}

	private void registerScreenListener() {
		screenMonitor.notifyListener(this);
	}

	private void registerBatteryReceiver() {
		IntentFilter powerIntent = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(batteryReceiver, powerIntent);
	}

	@Override
	public void start() {
		scheduleCheck();
	}

	@Override
	public void stop() {
		cancelCheck();
	}

	@Override
	public void onScreenOn(ScreenStateReceiver.ScreenState screenState) {
		if(!Monitoring.settings().isCharging()) {
			scheduleCheck();
		}
	}

	@Override
	public void onScreenOff(ScreenStateReceiver.ScreenState screenState) {
		cancelCheck();
	}

	private void scheduleCheck() {
		if(DeviceInfo.features().isEnabled()) {
			pollFuture = TaskExecutor.timer().schedule(this::runCheck, 5L, TimeUnit.SECONDS);
		}
	}

	private void cancelCheck() {
		if(pollFuture != null) {
			pollFuture.cancel();
		}
	}

	private void runCheck() {
		// Charging and discharging are tested separately, so one check may report both. A charging
		// result also cancels the pending task.
		if(Monitoring.settings().isCharging()) {
			notifyCharging();
			cancelCheck();
		}
		if(Monitoring.settings().isDischarging()) {
			notifyDischarging();
		}
	}

	private void notifyCharging() {
		for(BatteryListener m : getListeners()) {
			m.onCharging();
		}
	}

	private void notifyDischarging() {
		for(BatteryListener m : getListeners()) {
			m.onDischarging();
		}
	}
}
