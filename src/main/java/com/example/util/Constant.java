package com.example.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.velsarex.player.R;

import java.math.BigInteger;

public class Constant {

    public final static String SEND_PREMIUM_SUB = "https://api.player.example/new_suscription.php?package=%s&price_subscription=%s&profits=%s&platform=Android&screen=%s";
    public final static String SETTINGS = "https://cdn.player.example/settings.php";
    public static int PREMIUM = 500;
    public static int PREMIUMREQUEST = 100;

    public static void playSound(Context context){
        MediaPlayer mp = MediaPlayer.create(context, R.raw.notification_simple_01);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    /**
     * Compares two dotted versions part by part as whole numbers: "1.10" is after "1.9", and "3.0"
     * equals "3.0.0". A part counts by its leading digits, and as 0 without any. Returns a
     * negative number, zero or a positive number as the first is before, equal to or after the
     * second.
     */
    public static int compareVersions(String first, String second) {
        String[] a = first.trim().split("\\."), b = second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i].replaceAll("\\D.*", "") : "";
            String y = i < b.length ? b[i].replaceAll("\\D.*", "") : "";
            int c = new BigInteger(x.isEmpty() ? "0" : x).compareTo(new BigInteger(y.isEmpty() ? "0" : y));
            if (c != 0) return c;
        }
        return 0;
    }

}
