/*
 * Turns screen-on and screen-off broadcasts into ScreenListener calls that carry the default
 * display's current state. register() subscribes to both actions. onReceive checks the intent and
 * submits the dispatch to the executor. notifyScreenState reads the display state once and passes
 * it to every listener. The state is STATE_UNKNOWN below SDK 20, when no display provider was
 * obtained, or when the default display is absent.
 */
package com.tm.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Display;

import com.tm.device.DeviceInfo;
import com.tm.device.access.DisplayProvider;
import com.tm.monitoring.Monitoring;
import com.tm.tasks.TaskExecutor;

import java.util.List;

public class ScreenStateReceiver extends BroadcastMonitor<ScreenListener> {
	private DisplayProvider displayManager;

	public ScreenStateReceiver(Context c) {
		super(c);
		if(DeviceInfo.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The provider is fetched only from SDK 17 on. On older versions it stays null, and
			// the state is reported as unknown.
			displayManager = DeviceInfo.displayProvider();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		    // Both checks run before submitting, because the task calls getAction().equals without
		    // its own null check. Actions other than screen on and off are ignored.
		    if (intent != null && intent.getAction() != null) {
		        TaskExecutor.executor().execute(() -> {
		            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		                notifyScreenState(true);
		            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		                notifyScreenState(false);
		            }
		        });
		    }		
		} catch(Exception e) {
			Monitoring.logError(e);
		} 
	}

	@Override
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerFilter(filter);
	}

	@Override
	public void unregister() {
		unregisterReceiver();
	}

	protected void notifyScreenState(boolean isOn) {
		List<ScreenListener> listeners = getListeners();
		// The state is read once, so every listener in this round sees the same value.
		ScreenState currentState = currentScreenState();
		for(ScreenListener sl : listeners) {
			if(isOn) {
				sl.onScreenOn(currentState);
			} else {
				sl.onScreenOff(currentState);
			}
		}
	}

	private ScreenState currentScreenState() {
		// Display.getState exists from API 20 on.
		if(DeviceInfo.sdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH) {
			if(displayManager != null) {
				Display d = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
				if(d != null) {
					return ScreenState.fromValue(d.getState());
				}
			}
		}
		return ScreenState.STATE_UNKNOWN;
	}

	public enum ScreenState {
		STATE_UNKNOWN(Display.STATE_UNKNOWN),
		STATE_OFF(Display.STATE_OFF),
		STATE_ON(Display.STATE_ON),
		STATE_DOZE(Display.STATE_DOZE),
		STATE_DOZE_SUSPEND(Display.STATE_DOZE_SUSPEND);

		private final int value;
		ScreenState(int value) { this.value = value; }
		public int getValue() {
			return value;
		}
		public static ScreenState fromValue(int type) {
			switch (type) {
				case Display.STATE_UNKNOWN:
					return STATE_UNKNOWN;
				case Display.STATE_OFF:
					return STATE_OFF;
				case Display.STATE_ON:
					return STATE_ON;
				case Display.STATE_DOZE:
					return STATE_DOZE;
				case Display.STATE_DOZE_SUSPEND:
					return STATE_DOZE_SUSPEND;
				default:
					// Any display state outside the five listed maps to STATE_UNKNOWN.
					return STATE_UNKNOWN;
			}
		}
	}
}
