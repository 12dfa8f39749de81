/*
 * Robolectric tests for two battery monitors. BatteryMonitor gets a listener that records
 * "charging" or "discharging", then receives sticky ACTION_BATTERY_CHANGED broadcasts carrying
 * only EXTRA_STATUS while the main looper's clock is advanced. They check that callbacks follow
 * the status and that a broadcast inside the 20 s window after the last check is dropped.
 * PollingMonitor is driven through ShadowBatteryManager's capacity property; each reported level
 * lands in a blocking queue that the test polls with a timeout.
 */
package com.tm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.tm.state.StateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBatteryManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryMonitorTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();

	@Test
	public void chargingAndDischargingBroadcastsReachTheirCallbacks() {
		// sendBatteryChanged advances 21 s before each broadcast, so both fall outside the window
		// and both are handled.
		newMonitor();
		sendBatteryChanged(BatteryManager.BATTERY_STATUS_CHARGING);
		sendBatteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(Arrays.asList("charging", "discharging"), events);
	}

	@Test
	public void broadcastsWithin20SecondsOfTheLastCheckAreDropped() {
		newMonitor();
		sendBatteryChanged(BatteryManager.BATTERY_STATUS_CHARGING);
		// This broadcast comes only 5 s after the handled one, inside the window, so idling the
		// looper must not deliver a "discharging" callback.
		app.sendStickyBroadcast(batteryIntent(BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList("charging"), events);
	}

	@Test
	public void pollingMonitorReportsEachLevelChangeUntilStopped() throws Exception {
		ShadowBatteryManager battery = shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE));
		battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
		BlockingQueue<Integer> levels = new LinkedBlockingQueue<>();
		PollingMonitor monitor = new PollingMonitor();
		monitor.notifyListener(levels::add);
		monitor.start();
		// The first report is the level set before start, 57.
		assertEquals(Integer.valueOf(57), levels.poll(5, TimeUnit.SECONDS));

		battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 56);
		assertEquals(Integer.valueOf(56), levels.poll(5, TimeUnit.SECONDS));

		// After stop, the change to 55 must not arrive: the poll waits the full 500 ms and must
		// return null.
		monitor.stop();
		battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 55);
		assertNull(levels.poll(500, TimeUnit.MILLISECONDS));
	}

	private void newMonitor() {
		// Each call builds a new monitor on the test Application with a fresh StateProvider. Its
		// listener appends each callback to events in arrival order.
		BatteryMonitor monitor = new BatteryMonitor(app, new StateProvider(app));
		monitor.notifyListener(new BatteryListener() {
			@Override
			public void onCharging() {
				events.add("charging");
			}

			@Override
			public void onDischarging() {
				events.add("discharging");
			}
		});
	}

	private void sendBatteryChanged(int status) {
		// The receiver checks at most every 20 s of uptime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		app.sendStickyBroadcast(batteryIntent(status));
		// Runs the delivery queued on the main looper, so the listener has fired before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent batteryIntent(int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status);
	}
}
