/*
 * Robolectric tests for ScreenStateReceiver. They set the default display's state through its
 * shadow and send ACTION_SCREEN_OFF or ACTION_SCREEN_ON. Each attached ScreenListener must get the
 * matching callback with the ScreenState, whose string form is recorded. Callbacks are taken to
 * run on TaskExecutor.executor(). Each step therefore idles the main looper, waits on that
 * listener's latch, then drains the executor before the next step.
 */
package com.tm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenStateReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because callbacks may add entries from an executor thread while the test thread
	 * reads the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());

	@Test
	public void screenOffAndOnReachTheListenersWithTheDisplayState() throws Exception {
		ScreenStateReceiver receiver = new ScreenStateReceiver(app);
		receiver.start();

		CountDownLatch off = listen(receiver);
		// The display state is set before the broadcast, so the receiver reads STATE_OFF when it
		// handles it.
		setDisplayState(Display.STATE_OFF);
		send(Intent.ACTION_SCREEN_OFF, off);

		// The first listener's latch is already at zero. Waiting on this new latch shows the
		// second listener got its screen-on call.
		CountDownLatch on = listen(receiver);
		setDisplayState(Display.STATE_ON);
		send(Intent.ACTION_SCREEN_ON, on);

		// The first listener hears both broadcasts, the second only the screen-on.
		assertEquals(Arrays.asList("off STATE_OFF", "on STATE_ON", "on STATE_ON"), events);
	}

	@Test
	public void nothingArrivesAfterStop() throws Exception {
		ScreenStateReceiver receiver = new ScreenStateReceiver(app);
		receiver.start();
		listen(receiver);
		receiver.stop();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling and draining let any late delivery finish before checking that events is still
		// empty.
		drainExecutor();
		assertEquals(Collections.emptyList(), events);
	}

	private CountDownLatch listen(ScreenStateReceiver receiver) {
		CountDownLatch latch = new CountDownLatch(1);
		receiver.notifyListener(new ScreenListener() {
			@Override
			public void onScreenOn(ScreenStateReceiver.ScreenState screenState) {
				events.add("on " + screenState);
				latch.countDown();
			}

			@Override
			public void onScreenOff(ScreenStateReceiver.ScreenState screenState) {
				events.add("off " + screenState);
				latch.countDown();
			}
		});
		return latch;
	}

	private void send(String action, CountDownLatch latch) throws InterruptedException {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		drainExecutor();
	}

	private void drainExecutor() throws InterruptedException {
		// Queues a no-op marker and waits for it. On an executor that runs tasks in order on one
		// thread, everything queued earlier has then run.
		CountDownLatch drained = new CountDownLatch(1);
		com.tm.tasks.TaskExecutor.executor().execute(drained::countDown);
		assertTrue(drained.await(10, TimeUnit.SECONDS));
	}

	private void setDisplayState(int state) {
		DisplayManager dm = (DisplayManager) app.getSystemService(DisplayManager.class);
		// Display 0 is the default display that the receiver's ScreenState is read from.
		shadowOf(dm.getDisplay(0)).setState(state);
	}
}
