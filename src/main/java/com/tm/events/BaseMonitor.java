package com.tm.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A monitor with a list of listeners. Listeners may be read from any thread while others are added.
 */
public abstract class BaseMonitor<L> {

	protected String tag = "TM/";

	private final List<L> listeners = new CopyOnWriteArrayList<>();

	public abstract void start();

	public abstract void stop();

	/**
	 * Adds a listener.
	 */
	public synchronized void notifyListener(L listener) {
		listeners.add(listener);
	}

	protected List<L> getListeners() {
		return listeners;
	}
}
