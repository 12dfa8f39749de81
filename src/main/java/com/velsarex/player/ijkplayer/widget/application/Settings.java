package com.velsarex.player.ijkplayer.widget.application;

import android.content.Context;

/**
 * Player settings holder; BasePlayer only creates it.
 */
public class Settings {

    public Settings(Context context) {
    }
}
