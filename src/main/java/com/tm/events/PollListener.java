/*
 * Callback handed an integer level when it changes.
 */
package com.tm.events;

public interface PollListener {
	void onLevelChanged(int level);
}
