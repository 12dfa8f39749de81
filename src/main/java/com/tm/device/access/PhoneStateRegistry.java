/*
 * Looks up TelephonyManager once from the given context and forwards each listen call to it with
 * the events bit mask unchanged.
 */
package com.tm.device.access;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Registers PhoneStateListeners with TelephonyManager.
 */
public class PhoneStateRegistry {

	private final TelephonyManager telephonyManager;

	public PhoneStateRegistry(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * TelephonyManager.listen is deprecated on newer platforms; the annotation silences that
	 * warning.
	 */
	@SuppressWarnings("deprecation")
	public void listen(PhoneStateListener listener, int events) {
		telephonyManager.listen(listener, events);
	}
}
