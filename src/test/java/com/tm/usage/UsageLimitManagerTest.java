/*
 * Robolectric tests for UsageLimitManager. Each test saves app or SIM limits through a UsageStore
 * and fakes traffic with NetworkStatsFake or calls with a CallLog provider. It then runs a check
 * and reads threshold flags back from the manager and, where persistence matters, from the store.
 * runCheck reloads the limits and triggers the check. It then waits for a marker task on
 * TaskExecutor.worker(), on the assumption that check work queued earlier has finished by then.
 */
package com.tm.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tm.tasks.TaskExecutor;
import com.tm.testing.NetworkStatsFake;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageLimitManagerTest {

    private static final long DAY = 86_400_000L;
    private static final int UID = 10_123;

    /**
     * Separate instances; the tests count on them sharing persisted limits, with the manager
     * loading what the store saved and the store reading back what the manager wrote.
     */
    private final UsageStore store = new UsageStore();
    private final UsageLimitManager manager = new UsageLimitManager();

    @Before
    public void setUp() {
        // install must come before anything asks for NetworkStatsManager; clear drops traffic
        // recorded by earlier tests in the static map.
        NetworkStatsFake.install();
        NetworkStatsFake.clear();
    }

    @Test
    public void appLimitCrossingItsThresholdIsFlaggedAndStored() throws Exception {
        long now = System.currentTimeMillis();
        // 800 + 400 wifi bytes two hours ago against a 1000-byte limit on both directions.
        NetworkStatsFake.record(UID, true, now - 2 * 3_600_000L, now - 2 * 3_600_000L + 60_000L, 800, 400);
        // The limit runs from one day ago to one day ahead, with threshold 1000. Direction BOTH
        // counts 800 + 400 = 1200, which is over it.
        store.saveAppLimits(Collections.singletonList(new AppLimitEntry(UID, AppLimitEntry.Direction.BOTH,
                AppLimitEntry.NetworkType.WIFI, now - DAY, now + DAY, 1000, 0)));

        runCheck();

        assertTrue(manager.getAppLimits().get(0).isThresholdFlag());
        // Reading through the store checks that the flag was saved, not only set in memory.
        assertTrue(store.loadAppLimits().get(0).isThresholdFlag());
    }

    @Test
    public void appLimitBelowItsThresholdOrOnOtherNetworkIsNotFlagged() throws Exception {
        long now = System.currentTimeMillis();
        // 10000 mobile bytes must not count against a WIFI limit. The wifi total of 900 + 99 = 999
        // stays one byte under 1000, so there is no flag.
        NetworkStatsFake.record(UID, false, now - 2 * 3_600_000L, now - 2 * 3_600_000L + 60_000L, 5000, 5000);
        NetworkStatsFake.record(UID, true, now - 2 * 3_600_000L, now - 2 * 3_600_000L + 60_000L, 900, 99);
        store.saveAppLimits(Collections.singletonList(new AppLimitEntry(UID, AppLimitEntry.Direction.BOTH,
                AppLimitEntry.NetworkType.WIFI, now - DAY, now + DAY, 1000, 0)));

        runCheck();

        assertFalse(manager.getAppLimits().get(0).isThresholdFlag());
    }

    @Test
    public void appLimitIsResetAtTheEndOfItsPeriod() throws Exception {
        long now = System.currentTimeMillis();
        // The period ended a minute ago, so this check must roll it over. The flag is preset to
        // true so that its clearing shows the reset.
        long end = now - 60_000L;
        NetworkStatsFake.record(UID, true, now - 2 * 3_600_000L, now - 2 * 3_600_000L + 60_000L, 800, 400);
        AppLimitEntry reached = new AppLimitEntry(UID, AppLimitEntry.Direction.BOTH,
                AppLimitEntry.NetworkType.WIFI, end - DAY, end, 1000, 0);
        reached.setThresholdFlag(true);
        store.saveAppLimits(Collections.singletonList(reached));

        runCheck();

        // The next period ends a day later and counts usage from the reset on, so the old traffic
        // no longer reaches the threshold.
        AppLimitEntry stored = store.loadAppLimits().get(0);
        assertFalse(stored.isThresholdFlag());
        // The end moves forward by exactly one DAY, to about 23 h 59 min from now.
        assertEquals(end + DAY, stored.getEnd());
        // A start no earlier than now puts the 800 + 400 bytes from two hours ago before the new
        // period.
        assertTrue(stored.getStart() >= now);
    }

    @Test
    public void eachSimLimitIsCheckedAgainstItsOwnSubscriber() throws Exception {
        long now = System.currentTimeMillis();
        // Ten minutes of calls on SIM "1", none on SIM "2"; both limits are five minutes.
        Robolectric.setupContentProvider(CallLogFake.class, CallLog.AUTHORITY).calls.add(new Object[]{"1", now - 3_600_000L, 600});
        store.saveSimLimits(Arrays.asList(
                new SimLimitEntry("1", SimLimitEntry.NetworkType.MOBILE, now - DAY, now + DAY, 5, 0),
                new SimLimitEntry("2", SimLimitEntry.NetworkType.MOBILE, now - DAY, now + DAY, 5, 0)));

        runCheck();

        // Indexes follow save order. SIM "2" has no calls, so its query returns no rows and it
        // stays unflagged.
        assertTrue(manager.getSimLimits().get(0).isThresholdFlag());
        assertFalse(manager.getSimLimits().get(1).isThresholdFlag());
    }

    /** The call log: answers a query with the calls (account id, date, seconds) of the asked SIM. */
    public static class CallLogFake extends ContentProvider {
        /**
         * Each entry is {account id, date in ms, duration in seconds}.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows are {date, duration, 0} under the caller's projection. The projection must list
            // three columns in that order, since names are not checked.
            MatrixCursor cursor = new MatrixCursor(projection);
            for(Object[] call : calls) {
                // The third selection argument is compared with the account id. With fewer than
                // three arguments, every call is returned.
                if(args.length < 3 || args[2].equals(call[0])) {
                    cursor.addRow(new Object[]{call[1], call[2], 0});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void runCheck() throws InterruptedException {
        // reloadLimits picks up what the test saved in the store before checkAllLimits runs.
        manager.reloadLimits();
        manager.checkAllLimits();
        CountDownLatch done = new CountDownLatch(1);
        // The marker runs only after tasks queued before it on the worker, if that executor runs
        // them in order. Waiting for it lets the test read the check's results.
        TaskExecutor.worker().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
