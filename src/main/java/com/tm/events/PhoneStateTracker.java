package com.tm.events;

import android.telephony.CellIdentity;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseDataConnectionState;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.ims.ImsReasonInfo;

import com.tm.device.access.PhoneStateRegistry;
import com.tm.monitoring.Monitoring;
import com.tm.tasks.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns a single PhoneStateListener and forwards each callback to an overridable hook on the
 * executor. Subclasses choose the delivered events through addEvent/removeEvent.
 */
public abstract class PhoneStateTracker<Listener> extends BaseMonitor<Listener> {

	final PhoneStateRegistry telephonyManager;

	private PhoneStateListener phoneListener;
	private final List<Integer> activeEvents = new ArrayList<>();

	PhoneStateTracker(PhoneStateRegistry telephonyManager) {
		this.telephonyManager = telephonyManager;

		// Each override calls super and then hands off through runSafely, so the telephony
		// callback returns without waiting for the hook.
		phoneListener = new PhoneStateListener() {
			@Override
			public void onCallForwardingIndicatorChanged(boolean isActive) {
				super.onCallForwardingIndicatorChanged(isActive);
				runSafely(() -> onCallForwardingIndicatorChanged2(isActive));
			}

			@Override
			public void onCallStateChanged(int nouse0, String nouse1) {
				super.onCallStateChanged(nouse0, nouse1);
				runSafely(() -> onCallStateChanged2(nouse0, nouse1));
			}

			@Override
			public void onCellInfoChanged(List<CellInfo> cellInfo) {
				super.onCellInfoChanged(cellInfo);
				runSafely(() -> onCellInfoChanged2(cellInfo));
			}

			@Override
			public void onCellLocationChanged(CellLocation nouse0) {
				super.onCellLocationChanged(nouse0);
				runSafely(() -> onCellLocationChanged2(nouse0));
			}

			@Override
			public void onDataActivity(int nouse0) {
				super.onDataActivity(nouse0);
				runSafely(() -> onDataActivity2(nouse0));
			}
			
			@Override
			@SuppressWarnings("deprecation")
			public void onDataConnectionStateChanged(int nouse0) {
				super.onDataConnectionStateChanged(nouse0);
				// The one-argument overload goes to a separately named hook so it cannot clash
				// with the two-argument one.
				runSafely(() -> onDataConnectionStateChangedSingle(nouse0));
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onDataConnectionStateChanged(int nouse0, int nouse1) {
				super.onDataConnectionStateChanged(nouse0, nouse1);
				runSafely(() -> onDataConnectionStateChanged2(nouse0, nouse1));
			}
			
			@Override
            public void onPreciseDataConnectionStateChanged(PreciseDataConnectionState dataConnectionState) {
				super.onPreciseDataConnectionStateChanged(dataConnectionState);
				runSafely(() -> onPreciseDataConnectionStateChanged2(dataConnectionState));
			}

			@Override
			public void onMessageWaitingIndicatorChanged(boolean nouse0) {
				super.onMessageWaitingIndicatorChanged(nouse0);
				runSafely(() -> onMessageWaitingIndicatorChanged2(nouse0));
			}


			@Override
			public void onServiceStateChanged(ServiceState nouse0) {
				super.onServiceStateChanged(nouse0);
				runSafely(() -> onServiceStateChanged2(nouse0));
			}

			@Override
			public void onSignalStrengthChanged(int nouse0) {
				super.onSignalStrengthChanged(nouse0);
				runSafely(() -> onSignalStrengthChanged2(nouse0));
			}
	
			@Override
			public void onSignalStrengthsChanged(SignalStrength nouse0) {
				super.onSignalStrengthsChanged(nouse0);
				runSafely(() -> onSignalStrengthsChanged2(nouse0));
			}

			@Override
			public void onRegistrationFailed(CellIdentity cellIdentity, String chosenPlmn, int domain, int causeCode, int additionalCauseCode) {
				super.onRegistrationFailed(cellIdentity, chosenPlmn, domain, causeCode, additionalCauseCode);
				runSafely(() -> onRegistrationFailed2(cellIdentity, chosenPlmn, domain, causeCode, additionalCauseCode));
			}

			@Override
			public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
				super.onDisplayInfoChanged(telephonyDisplayInfo);
				runSafely(() -> onDisplayInfoChanged2(telephonyDisplayInfo));
			}

			@Override
			public void onCallDisconnectCauseChanged (int disconnectCause, int preciseDisconnectCause) {
				super.onCallDisconnectCauseChanged(disconnectCause, preciseDisconnectCause);
				// This hook alone lacks the "2" suffix.
				runSafely(() -> onCallDisconnectCause(disconnectCause, preciseDisconnectCause));
			}

			@Override
			public void onImsCallDisconnectCauseChanged (ImsReasonInfo imsReasonInfo) {
				super.onImsCallDisconnectCauseChanged(imsReasonInfo);
				runSafely(() -> onImsCallDisconnectCauseChanged2(imsReasonInfo));
			}
		};
	}

	final void addEvent(Integer event) {
		// Events are LISTEN_* bit flags. indexOf compares Integer values by equals, so a duplicate
		// flag is ignored.
		if(activeEvents.indexOf(event) <= -1) {
			activeEvents.add(event);
			updateListenFlags();
		}
	}

	final void removeEvent(Integer event) {
		if(activeEvents.indexOf(event) > -1) {
			// remove(Object) removes the Integer value, not the element at that index.
			activeEvents.remove(event);
			// All registrations are cleared before the remaining flags are applied. Once the list
			// is empty the union is 0, the same as LISTEN_NONE.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			updateListenFlags();
		}
	}

	private void updateListenFlags() {
		// The union of all active flags. Example: LISTEN_SERVICE_STATE (0x1) |
		// LISTEN_SIGNAL_STRENGTHS (0x100) = 0x101.
		Integer listenFlags = 0;
		for(Integer events : activeEvents) {
			listenFlags |= events;
		}
		if(phoneListener != null && telephonyManager != null) {
			telephonyManager.listen(phoneListener, listenFlags);
		}
	}

	/**
	 * Catches only a failure to queue r. Exceptions thrown while r runs on the executor are not
	 * caught here.
	 */
	private void runSafely(Runnable r) {
		try {
			TaskExecutor.executor().execute(r);
		} catch (Exception e) {
			Monitoring.logError(e);
		}
	}
	
	/**
	 * @param nouse0
	 * @see PhoneStateListener#onDataActivity(int)
	 */
	public void onDataActivity2(int nouse0) {
		// Hooks do nothing by default. A subclass overrides only those whose events it enables
		// with addEvent.
		return;
	}

	/**
	 * @param disconnectCause
	 *			  the updated disconnect cause, {@link android.telephony.DisconnectCause}
	 * @param preciseDisconnectCause
	 *			  the updated preciseDisconnectCause, {@link android.telephony.PreciseDisconnectCause}
	 * @see PhoneStateListener#onCallDisconnectCauseChanged(int, int)
	 */
	public void onCallDisconnectCause(int disconnectCause, int preciseDisconnectCause) {
		return;
	}

	/**
	 * @param nouse0
	 * @param nouse1
	 * @see PhoneStateListener#onCallStateChanged(int, String)
	 */
	public void onCallStateChanged2(int nouse0, String nouse1) {
		return;
	}
	
	/**
	 * @see PhoneStateListener#onRegistrationFailed(CellIdentity, String, int, int, int)
	 */
	public void onRegistrationFailed2(CellIdentity cellIdentity, String chosenPlmn, int domain, int causeCode, int additionalCauseCode) {
		return;
	}

	/**
	 * @param nouse0
	 * @see PhoneStateListener#onCellLocationChanged(CellLocation)
	 */
	public void onCellLocationChanged2(CellLocation nouse0) {
		return;
	}

	/**
	 * @param dataConnectionState
	 * 		The Precise Data Connection State.
	 * @see PhoneStateListener#onPreciseDataConnectionStateChanged(PreciseDataConnectionState)
	 */
	public void onPreciseDataConnectionStateChanged2(PreciseDataConnectionState dataConnectionState) {
		return;
	}
	
	/**
	 * @param nouse0
	 * @see PhoneStateListener#onServiceStateChanged(ServiceState)
	 */
	public void onServiceStateChanged2(ServiceState nouse0) {
		return;
	}
	
	/**
	 * @param nouse0
	 * @see PhoneStateListener#onSignalStrengthsChanged(SignalStrength)
	 */
	public void onSignalStrengthsChanged2(SignalStrength nouse0) {
		return;
	}
	
	/**
	 * @param telephonyDisplayInfo
	 * @see PhoneStateListener#onDisplayInfoChanged(android.telephony.TelephonyDisplayInfo)
	 */
	public void onDisplayInfoChanged2(TelephonyDisplayInfo telephonyDisplayInfo) {
		return;
	}

	/**
	 * @param imsiReasonInfo
	 * @see PhoneStateListener#onImsCallDisconnectCauseChanged(android.telephony.ims.ImsReasonInfo)
	 */
	public void onImsCallDisconnectCauseChanged2(ImsReasonInfo imsiReasonInfo) {
		return;
	}

	/**
	 * @see PhoneStateListener#onCellInfoChanged(List)
	 */
	public void onCellInfoChanged2(List<CellInfo> cellInfo) {
		return;
	}

	/**
	 * @param visible
	 * @see PhoneStateListener#onCallForwardingIndicatorChanged(boolean)
	 */
	public void onCallForwardingIndicatorChanged2(boolean visible) {
		return;
	}
	
	/**
	 * @param state
	 * @param networkType
	 * @see PhoneStateListener#onDataConnectionStateChanged(int, int)
	 */
	public void onDataConnectionStateChanged2(int state, int networkType) {
		return;
	}
	
	/**
	 * @param indicatorIsOn
	 * @see PhoneStateListener#onMessageWaitingIndicatorChanged(boolean)
	 */
	public void onMessageWaitingIndicatorChanged2(boolean indicatorIsOn) {
		return;
	}
	
	/**
	 * @param state
	 *			the updated user data connection state
	 * @see PhoneStateListener#onDataConnectionStateChanged(int)
	 */
	public void onDataConnectionStateChangedSingle(int state) {
		return;
	}

    /**
     * @param strength
     * @see PhoneStateListener#onSignalStrengthChanged(int)
     */
	public void onSignalStrengthChanged2(int strength) {
		return;
	}

}
