package com.tm.usage;

/**
 * A call-time limit for one SIM, in minutes.
 */
public class SimLimitEntry extends Limit {

    /** Calls over the mobile network, or over wifi calling. */
    public enum NetworkType {
        MOBILE,
        WIFI
    }

    private final String subscriberId;
    private final NetworkType networkType;

    /**
     * @param subscriberId the SIM's phone account id as the call log stores it, or null for every SIM
     */
    public SimLimitEntry(String subscriberId, NetworkType networkType, long start, long end, long thresholdMinutes, int percent) {
        super(start, end, thresholdMinutes, percent);
        this.subscriberId = subscriberId;
        this.networkType = networkType;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }
}
