package com.tm.tasks;

import java.util.concurrent.ScheduledFuture;

/**
 * A task waiting on one of the TaskExecutor queues.
 */
public class ScheduledTask {

	private final ScheduledFuture<?> future;

	ScheduledTask(ScheduledFuture<?> future) {
		this.future = future;
	}

	/** Cancels the task if it has not started; a running task finishes. */
	public void cancel() {
		future.cancel(false);
	}
}
