package com.example.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.velsarex.player.R;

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

}
