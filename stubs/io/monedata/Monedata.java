// Plain stand-in for the Monedata SDK (io.monedata.Monedata): there is no such service here, so
// initialisation only keeps the key and reports completion, and consent is kept in memory.
package io.monedata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Monedata {
    private static String assetKey;

    private Monedata() {
    }

    /** Calls the callback once, on the main looper, with true (initialised). */
    public static void initialize(Context context, String key, boolean requestConsent,
                                  Function1<? super Boolean, Unit> callback) {
        assetKey = key;
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(Boolean.TRUE));
    }

    public static class Consent {
        private static boolean granted;

        private Consent() {
        }

        public static void set(Context context, boolean value) {
            granted = value;
        }
    }
}
