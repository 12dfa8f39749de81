package com.tm.tasks;

/**
 * The task queues of com.tm: timer for delayed checks, executor for event hand-offs, worker for
 * longer reads.
 */
public final class TaskExecutor {

	private static final TaskQueue TIMER = new TaskQueue("tm-timer");
	private static final TaskQueue EXECUTOR = new TaskQueue("tm-executor");
	private static final TaskQueue WORKER = new TaskQueue("tm-worker");

	private TaskExecutor() {
	}

	public static TaskQueue timer() {
		return TIMER;
	}

	public static TaskQueue executor() {
		return EXECUTOR;
	}

	public static TaskQueue worker() {
		return WORKER;
	}
}
