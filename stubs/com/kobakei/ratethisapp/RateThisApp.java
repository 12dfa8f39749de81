// Small working replacement for com.kobakei.ratethisapp.RateThisApp: counts launches from the
// install date in its own preferences and, once the configured days and launches are reached and
// the user has not answered for good, asks with an AlertDialog built from the Config texts.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    private static Config config = new Config(7, 10);
    private static Callback callback;

    private RateThisApp() {
    }

    /** Call once per launch: stores the install date the first time and counts the launch. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    /** Shows the dialog when it is due; returns whether it was shown. */
    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false;
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        boolean daysReached = System.currentTimeMillis() - installDate >= config.days * 24L * 60 * 60 * 1000;
        boolean launchesReached = prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launches;
        if (!daysReached || !launchesReached) return false;
        showRateDialog(context, prefs);
        return true;
    }

    private static void showRateDialog(Context context, SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With no title or message set, the dialog here shows none, where the real library falls
        // back to its own default texts.
        if (config.titleId != 0) builder.setTitle(config.titleId);
        if (config.messageId != 0) builder.setMessage(config.messageId);
        // Unlike the real library, which opens the app's Play Store page on this button, this only
        // records the opt-out and calls the callback.
        builder.setPositiveButton(config.yesButtonId, (dialog, which) -> {
            // Answered for good: never asked again.
            prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
            if (callback != null) callback.onYesClicked();
        });
        builder.setNegativeButton(config.noButtonId, (dialog, which) -> {
            prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
            if (callback != null) callback.onNoClicked();
        });
        builder.setNeutralButton(config.cancelButtonId, (dialog, which) -> later(prefs));
        builder.setOnCancelListener(dialog -> later(prefs));
        builder.show();
    }

    /** "Later": counting starts again from now. */
    private static void later(SharedPreferences prefs) {
        prefs.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).apply();
        if (callback != null) callback.onCancelClicked();
    }

    public static class Config {
        private final int days;
        private final int launches;
        private int titleId;
        private int messageId;
        /**
         * Default button texts here are platform strings, not the library's own rate, no-thanks
         * and later texts.
         */
        private int yesButtonId = android.R.string.ok;
        private int noButtonId = android.R.string.no;
        private int cancelButtonId = android.R.string.cancel;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
