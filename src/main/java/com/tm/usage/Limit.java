package com.tm.usage;

import com.tm.time.Clock;

/**
 * A usage limit over the period [start, end): a threshold, an optional warning mark in percent of
 * it, and the flags telling whether each was reached in this period.
 */
public abstract class Limit {

    public enum LimitStatus {
        DISABLED,
        ENABLED
    }

    LimitStatus status = LimitStatus.ENABLED;
    long start;
    long end;
    long threshold;
    int percent;
    boolean ignored;
    boolean thresholdFlag;
    boolean percentFlag;

    Limit(long start, long end, long threshold, int percent) {
        this.start = start;
        this.end = end;
        this.threshold = threshold;
        this.percent = percent;
    }

    public LimitStatus getStatus() {
        return status;
    }

    public long getStart() {
        return start;
    }

    /** End of the current period; the limit resets when it is reached. */
    public long getEnd() {
        return end;
    }

    public void setResetTime(long resetTime) {
        end = resetTime;
    }

    public long getThreshold() {
        return threshold;
    }

    public boolean isThresholdFlag() {
        return thresholdFlag;
    }

    public void setThresholdFlag(boolean thresholdFlag) {
        this.thresholdFlag = thresholdFlag;
    }

    public boolean isPercentFlag() {
        return percentFlag;
    }

    public void setPercentFlag(boolean percentFlag) {
        this.percentFlag = percentFlag;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public int getPercent() {
        return percent;
    }

    /** Usage is counted again from now on. */
    public void clearUsage() {
        start = Clock.now();
    }
}
