package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;

import com.tm.events.BaseMonitor;
import com.tm.events.BatteryListener;
import com.tm.events.ForegroundListener;
import com.tm.events.PollListener;
import com.tm.events.ScreenListener;
import com.tm.events.ScreenStateReceiver;
import com.tm.state.StateProvider;
import com.tm.tasks.TaskExecutor;
import com.tm.testing.NetworkStatsFake;
import com.tm.usage.AppLimitEntry;
import com.tm.usage.UsageLimitManager;
import com.tm.usage.UsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the runtime's part for com.tm: creates the monitors and the limit manager, registers
 * listeners, sends real broadcasts and runs a limit check, printing what each listener hears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmExample {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        NetworkStatsFake.install();

        // Battery: a charging, then (20 s later) a discharging broadcast.
        BaseMonitor<BatteryListener> battery = create("com.tm.events.BatteryMonitor",
                new Class<?>[]{Context.class, StateProvider.class}, app, new StateProvider(app));
        battery.notifyListener(new BatteryListener() {
            public void onCharging() { System.out.println("battery: onCharging"); }
            public void onDischarging() { System.out.println("battery: onDischarging"); }
        });
        sendBattery(BatteryManager.BATTERY_STATUS_CHARGING);
        sendBattery(BatteryManager.BATTERY_STATUS_DISCHARGING);

        // Screen: off, then on; listeners run on the com.tm executor.
        ScreenStateReceiver screen = new ScreenStateReceiver(app);
        screen.notifyListener(new ScreenListener() {
            public void onScreenOn(ScreenStateReceiver.ScreenState s) { System.out.println("screen: onScreenOn " + s); }
            public void onScreenOff(ScreenStateReceiver.ScreenState s) { System.out.println("screen: onScreenOff " + s); }
        });
        screen.start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        drain(TaskExecutor.executor());
        screen.stop();

        // Foreground: an activity starts and stops.
        BaseMonitor<ForegroundListener> foreground = create("com.tm.events.ForegroundMonitor", new Class<?>[0]);
        foreground.start();
        foreground.notifyListener(new ForegroundListener() {
            public void onForeground() { System.out.println("foreground: onForeground"); }
            public void onBackground() { System.out.println("foreground: onBackground"); }
        });
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        foreground.stop();

        // Polling: the battery level is read every 100 ms from 100 ms after start until stop.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        BaseMonitor<PollListener> polling = create("com.tm.events.PollingMonitor", new Class<?>[0]);
        CountDownLatch polled = new CountDownLatch(1);
        polling.notifyListener(level -> {
            System.out.println("polling: onLevelChanged " + level);
            polled.countDown();
        });
        polling.start();
        polled.await(5, TimeUnit.SECONDS);
        polling.stop();

        // Limits: 1500 wifi bytes of this app against a stored 1000-byte limit.
        long now = System.currentTimeMillis();
        NetworkStatsFake.record(Process.myUid(), true, now - 7_200_000L, now - 7_140_000L, 1000, 500);
        new UsageStore().saveAppLimits(Collections.singletonList(new AppLimitEntry(Process.myUid(),
                AppLimitEntry.Direction.BOTH, AppLimitEntry.NetworkType.WIFI, now - 86_400_000L, now + 86_400_000L, 1000, 80)));
        UsageLimitManager limits = new UsageLimitManager();
        limits.reloadLimits();
        limits.checkAllLimits();
        drain(TaskExecutor.worker());
        AppLimitEntry limit = new UsageStore().loadAppLimits().get(0);
        System.out.println("limit: uid " + limit.getUid() + " threshold reached " + limit.isThresholdFlag()
                + ", 80% mark reached " + limit.isPercentFlag());
    }

    private void sendBattery(int status) {
        // The battery receiver acts on at most one broadcast per 20 s of uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The monitors' constructors are package-private (the runtime sits in com.tm.events). */
    @SuppressWarnings("unchecked")
    private static <T> T create(String className, Class<?>[] types, Object... args) throws Exception {
        Constructor<?> c = Class.forName(className).getDeclaredConstructor(types);
        c.setAccessible(true);
        return (T) c.newInstance(args);
    }

    private static void drain(com.tm.tasks.TaskQueue queue) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        queue.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }
}
