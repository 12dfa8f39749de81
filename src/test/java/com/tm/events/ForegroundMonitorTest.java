/*
 * Robolectric tests that run plain Activities through their lifecycle with ActivityController.
 * They check the order of ForegroundMonitor's callbacks, which are recorded by name in events.
 * Each list begins with the single "foreground" the listener gets on attach. Later entries come
 * only from activity starts and stops.
 */
package com.tm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForegroundMonitorTest {

	private final List<String> events = new ArrayList<>();

	@Test
	public void firstStartedActivityIsForegroundAndLastStoppedIsBackground() {
		// The test process is a foreground process, so the new listener hears that at once.
		startListening();

		// Second entry: the first activity's start. The second start adds nothing while one
		// activity is already started.
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		// Stopping the first activity leaves the second started, so only the second stop yields
		// "background".
		first.pause().stop();
		second.pause().stop();

		assertEquals(Arrays.asList("foreground", "foreground", "background"), events);
	}

	@Test
	public void leavingAfterARotationIsBackground() {
		startListening();

		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// recreate stops and restarts the activity for a configuration change; the monitor must
		// not take that gap for the app leaving.
		activity.recreate();
		assertFalse(events.contains("background"));
		activity.pause().stop();

		assertEquals("background", events.get(events.size() - 1));
	}

	@Test
	public void noEventsAfterStop() {
		// The monitor is stopped right after attaching, so the later activity cycle must add
		// nothing to the attach report.
		startListening().stop();

		Robolectric.buildActivity(Activity.class).setup().pause().stop();

		assertEquals(Arrays.asList("foreground"), events);
	}

	private ForegroundMonitor startListening() {
		ForegroundMonitor monitor = new ForegroundMonitor();
		// start comes before notifyListener, so the immediate report is made to a listener on an
		// already running monitor.
		monitor.start();
		monitor.notifyListener(new ForegroundListener() {
			@Override
			public void onForeground() {
				events.add("foreground");
			}

			@Override
			public void onBackground() {
				events.add("background");
			}
		});
		return monitor;
	}
}
