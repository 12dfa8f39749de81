/*
 * Callbacks for screen on and off, each given a ScreenState.
 */
package com.tm.events;

public interface ScreenListener {
	void onScreenOn(ScreenStateReceiver.ScreenState screenState);
	void onScreenOff(ScreenStateReceiver.ScreenState screenState);
}
