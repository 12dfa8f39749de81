/*
 * Adds the app uid, traffic direction and network type to the base Limit; the threshold reaches
 * Limit in bytes.
 */
package com.tm.usage;

/**
 * A data limit for one app (uid), in bytes.
 */
public class AppLimitEntry extends Limit {

    public enum Direction {
        RX,
        TX,
        BOTH
    }

    public enum NetworkType {
        MOBILE,
        WIFI
    }

    /**
     * These fields are final; only the inherited Limit state changes after construction.
     */
    private final int uid;
    private final Direction direction;
    private final NetworkType networkType;

    public AppLimitEntry(int uid, Direction direction, NetworkType networkType, long start, long end, long thresholdBytes, int percent) {
        super(start, end, thresholdBytes, percent);
        this.uid = uid;
        this.direction = direction;
        this.networkType = networkType;
    }

    public int getUid() {
        return uid;
    }

    public Direction getDirection() {
        return direction;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }
}
