/*
 * Backed by a single-thread ScheduledExecutorService, so tasks on one queue run one at a time and
 * never overlap.
 */
package com.tm.tasks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One background thread running tasks in order, at once, after a delay or repeatedly.
 */
public class TaskQueue {

	private final ScheduledExecutorService service;

	TaskQueue(String name) {
		// A daemon thread does not keep the JVM alive while tasks are pending.
		service = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
	}

	public ScheduledTask schedule(Runnable r, long delay, TimeUnit unit) {
		return new ScheduledTask(service.schedule(r, delay, unit));
	}

	/**
	 * With a fixed delay, each run starts period after the previous run ends; if a run throws,
	 * later runs are suppressed.
	 */
	public ScheduledTask scheduleRepeating(Runnable r, long delay, long period, TimeUnit unit) {
		return new ScheduledTask(service.scheduleWithFixedDelay(r, delay, period, unit));
	}

	/**
	 * Unlike schedule, this returns no handle, so the task cannot be cancelled.
	 */
	public void execute(Runnable r, long delay, TimeUnit unit) {
		service.schedule(r, delay, unit);
	}

	public void execute(Runnable r) {
		service.execute(r);
	}
}
