package com.tm.usage;

/**
 * Bytes received and sent, per network.
 */
public class UsageBytes {
    public long mobileRx;
    public long mobileTx;
    public long wifiRx;
    public long wifiTx;
}
