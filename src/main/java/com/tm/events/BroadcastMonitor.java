/*
 * The one inner receiver forwards every matching intent to onReceive, which subclasses override;
 * registerFilter and unregisterReceiver track whether it is registered.
 */
package com.tm.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A monitor fed by broadcasts: subclasses pick the actions in register() and handle them in
 * onReceive. start() registers, stop() unregisters.
 */
public abstract class BroadcastMonitor<L> extends BaseMonitor<L> {

	private final Context context;
	/**
	 * One receiver object for the monitor's lifetime, so unregisterReceiver removes the same
	 * object registerFilter added.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BroadcastMonitor.this.onReceive(context, intent);
		}
	};
	/**
	 * Lets unregisterReceiver skip a receiver that is not registered, since
	 * Context.unregisterReceiver throws IllegalArgumentException for an unknown receiver.
	 */
	private boolean registered;

	public BroadcastMonitor(Context c) {
		context = c;
	}

	/**
	 * Does nothing by default, so broadcasts are ignored unless a subclass overrides this.
	 */
	public void onReceive(Context context, Intent intent) {
	}

	public abstract void register();

	public abstract void unregister();

	protected void registerFilter(IntentFilter filter) {
		context.registerReceiver(receiver, filter);
		registered = true;
	}

	protected void unregisterReceiver() {
		if(registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	@Override
	public void start() {
		register();
	}

	@Override
	public void stop() {
		unregister();
	}
}
