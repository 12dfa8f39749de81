/*
 * Declares a settings activity built on PreferenceActivity that also implements the
 * shared-preference change callback; onCreate only runs the base setup, and the change callback
 * does nothing.
 */
package com.velsarex.player.cast.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class CastPreference extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

}
