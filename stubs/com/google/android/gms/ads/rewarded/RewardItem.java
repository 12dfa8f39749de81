// Plain stand-in for com.google.android.gms.ads.rewarded.RewardItem (type only).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
