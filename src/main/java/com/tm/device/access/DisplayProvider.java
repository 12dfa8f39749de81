/*
 * Sends each display lookup to the DisplayManager given at construction; an unknown id yields
 * null, as DisplayManager.getDisplay does.
 */
package com.tm.device.access;

import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Hands out displays from DisplayManager.
 */
public class DisplayProvider {

	private final DisplayManager displayManager;

	public DisplayProvider(DisplayManager displayManager) {
		this.displayManager = displayManager;
	}

	public Display getDisplay(int displayId) {
		return displayManager.getDisplay(displayId);
	}
}
