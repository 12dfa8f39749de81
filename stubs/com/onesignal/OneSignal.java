// Plain stand-in for the OneSignal push SDK (com.onesignal.OneSignal): there is no push service
// here, so it only logs the app id when verbose.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;

    private OneSignal() {
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String newAppId) {
        if (logLevel == LOG_LEVEL.VERBOSE) Log.v("OneSignal", "app id set: " + newAppId);
    }
}
