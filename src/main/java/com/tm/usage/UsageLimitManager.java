/*
 * Checks per-app data usage and per-SIM usage against stored limits. Limits whose threshold or
 * percent mark is reached are added to Monitoring's limit store. reloadLimits fills both lists
 * from UsageStore, and checkAllLimits runs the app and SIM checks, each at most once per 30 s.
 * Each check runs on the worker: it resets expired limits, sums usage over the limit's window,
 * updates the percent and threshold flags, and saves the list when a flag or reset changed.
 */
package com.tm.usage;

import com.tm.monitoring.Monitoring;
import com.tm.monitoring.usage.sim.SimUsageReader;
import com.tm.tasks.TaskExecutor;
import com.tm.time.Clock;
import com.tm.usage.history.UsageReader;
import com.tm.usage.history.UsageRecord;
import com.tm.util.period.PeriodUtil;
import com.tm.util.period.UsagePeriod;

import java.util.ArrayList;
import java.util.List;

public class UsageLimitManager {

    private List<AppLimitEntry> appLimits = new ArrayList<>();
    private List<SimLimitEntry> simLimits = new ArrayList<>();
    private long lastAppCheckTime = 0;
    private long lastSimCheckTime = 0;
    private UsageStore usageStore = new UsageStore();

    public void reloadLimits() {
        appLimits = usageStore.loadAppLimits();
        simLimits = usageStore.loadSimLimits();
    }

    public void checkAllLimits() {
        checkAppLimitsIfDue();
        checkSimLimitsIfDue();
    }

    public void checkSimLimitsIfDue() {
        long now = Clock.now();
        // lastSimCheckTime starts at 0. Because abs is used, a backward clock step of more than 30
        // s also triggers a check. The time is stored after the work is submitted, not after it
        // finishes.
        if(Math.abs(now - lastSimCheckTime) > 30000L) {
            checkSimLimits();
            lastSimCheckTime = now;
        }
    }

    public void checkSimLimits() {
        if(simLimits.isEmpty()) {
            return;
        }
        SimUsageReader reader = new SimUsageReader();
        // The lambda reads the simLimits field when it runs, so a reloadLimits before then changes
        // which list is checked.
        TaskExecutor.worker().execute(() -> {
            boolean persist = false;
            UsagePeriod usagePeriod = UsagePeriod.fromDays(40);
            for(SimLimitEntry simLimit : simLimits) {
                if(simLimit == null || simLimit.getStatus() == Limit.LimitStatus.DISABLED) {
                    continue;
                }
                // The reset runs before getStart and getEnd are read, so records are filtered to
                // the window as it stands after a reset.
                persist |= resetIfExpired(simLimit);
                SimLimitEntry.NetworkType networkType = simLimit.getNetworkType();
                // The records are read for 40 days, using this entry's subscriber.
                List<SimUsageReader.SimUsageRecord> records = reader.read(usagePeriod, simLimit.getSubscriberId());
                List<SimUsageReader.SimUsageRecord> filtered = reader.filter(records, simLimit.getStart(), simLimit.getEnd());
                // Usage is counted in whole minutes by integer division: 150 s gives 2.
                long usage = reader.select(filtered, networkType).getSeconds() / 60;
                persist |= updatePercentState(simLimit, usage, simLimit.getThreshold());
                persist |= updateThresholdState(simLimit, usage, simLimit.getThreshold());
            }
            // persist gathers changes from all entries, so the SIM list is saved at most once per
            // check.
            if(persist) {
                usageStore.saveSimLimits(simLimits);
            }
        });
    }

    public void checkAppLimitsIfDue() {
        long now = Clock.now();
        if(Math.abs(now - lastAppCheckTime) > 30000L) {
            checkAppLimits();
            lastAppCheckTime = now;
        }
    }

    public void checkAppLimits() {
        if(appLimits.isEmpty()) {
            return;
        }
        UsageReader reader = UsageReader.getInstance();
        long to = PeriodUtil.roundToDay(Clock.now());

        //only read the last 40 days...
        long from = to - 3456000000L;
        TaskExecutor.worker().execute(() -> {
            for(AppLimitEntry appLimit : appLimits) {
                // Here persist is per entry, so the whole app list is saved once for each entry
                // that changed.
                boolean persist = false;
                List<UsageRecord> usageRecords = reader.readRecords(from, to, appLimit.getUid());
                if(appLimit.getStatus() != Limit.LimitStatus.DISABLED) {
                    persist = resetIfExpired(appLimit);
                    AppLimitEntry.Direction direction = appLimit.getDirection();
                    AppLimitEntry.NetworkType networkType= appLimit.getNetworkType();
                    UsageRecord usageRecord = UsageReader.sum(usageRecords, appLimit.getStart(), appLimit.getEnd());
                    long usageBytes = selectBytes(usageRecord.getBytes(), direction, networkType);
                    persist |= updatePercentState(appLimit, usageBytes, appLimit.getThreshold());
                    persist |= updateThresholdState(appLimit, usageBytes, appLimit.getThreshold());
                }
                if(persist) {
                    usageStore.saveAppLimits(appLimits);
                }
            }
        });
    }

    private static long selectBytes(UsageBytes usageBytes, AppLimitEntry.Direction direction, AppLimitEntry.NetworkType networkType) {
        long result;
        // Example: with a direction that is neither RX nor TX, network MOBILE, mobileRx 500 and
        // mobileTx 200 give 700. Any network type other than MOBILE reads the Wi-Fi counters.
        if(direction == AppLimitEntry.Direction.RX) {
            result = networkType == AppLimitEntry.NetworkType.MOBILE ? usageBytes.mobileRx : usageBytes.wifiRx;
        } else if(direction == AppLimitEntry.Direction.TX) {
            result = networkType == AppLimitEntry.NetworkType.MOBILE ? usageBytes.mobileTx : usageBytes.wifiTx;
        } else {
            long rx = networkType == AppLimitEntry.NetworkType.MOBILE ? usageBytes.mobileRx : usageBytes.wifiRx;
            long tx = networkType == AppLimitEntry.NetworkType.MOBILE ? usageBytes.mobileTx : usageBytes.wifiTx;
            result = rx + tx;
        }
        return result;
    }

    private boolean resetIfExpired(Limit limit) {
        long now = Clock.now();
        long resetTime = limit.getEnd();
        // With end E, a check at or after E sets the reset time to E plus one day in ms, clears
        // both flags and the stored usage, and reports a change.
        if(now >= resetTime) {
            limit.setResetTime(resetTime + 86400000L);
            limit.setThresholdFlag(false);
            limit.setPercentFlag(false);
            limit.clearUsage();
            return true;
        }
        return false;
    }

    boolean updateThresholdState(Limit limit, long usage, long threshold) {
        // With threshold 1000, usage 1000 sets the flag and a later 400 clears it. A usage of 0
        // leaves the flag set, because usage must be positive to clear it. A threshold of 0 is
        // reached at any usage.
        if(!limit.isThresholdFlag() && !limit.isIgnored() && usage >= threshold) {
            blockApp(limit);
            limit.setThresholdFlag(true);
            return true;
        } else if(limit.isThresholdFlag() && threshold > 0 && usage > 0 && usage < threshold) {
            limit.setThresholdFlag(false);
            return true;
        }
        return false;
    }

    boolean updatePercentState(Limit limit, long usage, long threshold) {
        // The mark is percent of threshold with integer division: percent 80 and threshold 1000
        // give 800, percent 33 and threshold 10 give 3. Crossing it adds the limit to the
        // monitoring store, as crossing the full threshold does.
        if(!limit.isPercentFlag() && !limit.isIgnored() && limit.getPercent() > 0 && usage >= (limit.getPercent() * threshold / 100)) {
            blockAppOnPercent(limit);
            limit.setPercentFlag(true);
            return true;
        } else if(limit.isPercentFlag() && limit.getPercent() > 0 && threshold > 0 && usage > 0 && usage < (threshold * limit.getPercent() / 100)) {
            limit.setPercentFlag(false);
            return true;
        }
        return false;
    }

    public List<SimLimitEntry> getSimLimits() {
        // The field's current list is returned. reloadLimits replaces the field rather than
        // changing the list in place.
        return simLimits;
    }

    public List<AppLimitEntry> getAppLimits() {
        return appLimits;
    }

    private void blockAppOnPercent(Limit limit) {
        Monitoring.limitStore().addLimit(limit);
    }

    private void blockApp(Limit limit) {
        Monitoring.limitStore().addLimit(limit);
    }
}
