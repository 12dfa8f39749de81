/*
 * Callbacks for moving into the foreground or the background.
 */
package com.tm.events;

public interface ForegroundListener {
	void onForeground();
	void onBackground();
}
