// Plain stand-in for com.google.android.gms.ads.LoadAdError; the stand-in ad service only ever
// reports no fill (code 3, "No fill.").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
