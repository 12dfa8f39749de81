package com.tm.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device feature switch, kept in the com.tm settings preferences (on unless switched off).
 */
public class Features {

	static final String PREFS = "com.tm.settings";
	static final String KEY_ENABLED = "features_enabled";

	private final SharedPreferences prefs;

	Features(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isEnabled() {
		return prefs.getBoolean(KEY_ENABLED, true);
	}
}
