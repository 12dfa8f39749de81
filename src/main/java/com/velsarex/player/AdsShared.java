/*
 * Starts the Mobile Ads SDK, then installs a request configuration listing two test device ids so
 * ad requests from those devices get test ads.
 */
package com.velsarex.player;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public class AdsShared {
    static public void initializeAds(Context ctx)
    {
        MobileAds.initialize(ctx);

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB"); // Samsung S7e
        testDeviceIds.add("AD702EECEAFE3A18B185C5CF25ED0929"); // xiaomi RC Note 8

        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // This configuration applies to ad requests made after this call.
        MobileAds.setRequestConfiguration(configuration);
    }
}
