/*
 * Adapts Android PhoneStateListener callbacks into overridable hook methods for subclasses that
 * also extend BaseMonitor. The constructor builds one anonymous listener. Each of its callbacks
 * calls its super method and then submits the matching hook to TaskExecutor through runSafely.
 * Subclasses choose which events arrive with addEvent and removeEvent. The listen mask passed to
 * the registry is the bitwise OR of all active event flags, rebuilt on each change. Every hook is
 * a no-op until a subclass overrides it.
 */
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

public abstract class PhoneStateTracker<Listener> extends BaseMonitor<Listener> {

	/**
	 * Registry through which the listener is registered. If it is null, updateListenFlags
	 * registers nothing.
	 */
	final PhoneStateRegistry telephonyManager;

	private PhoneStateListener phoneListener;
	/**
	 * LISTEN_ flag values currently requested. addEvent keeps each value only once.
	 */
	private final List<Integer> activeEvents = new ArrayList<>();

	PhoneStateTracker(PhoneStateRegistry telephonyManager) {
		this.telephonyManager = telephonyManager;

		// The listener is created here, before any addEvent call can reach updateListenFlags and
		// pass it to listen.
		phoneListener = new PhoneStateListener() {
			@Override
			public void onCallForwardingIndicatorChanged(boolean isActive) {
				super.onCallForwardingIndicatorChanged(isActive);
				// The lambda captures the callback's arguments, and the hook runs when the
				// executor runs the submitted task.
				runSafely(() -> onCallForwardingIndicatorChanged2(isActive));
			}

			@Override
			public void onCallStateChanged(int state, String phoneNumber) {
				super.onCallStateChanged(state, phoneNumber);
				runSafely(() -> onCallStateChanged2(state, phoneNumber));
			}

			@Override
			public void onCellInfoChanged(List<CellInfo> cellInfo) {
				super.onCellInfoChanged(cellInfo);
				runSafely(() -> onCellInfoChanged2(cellInfo));
			}

			@Override
			public void onCellLocationChanged(CellLocation location) {
				super.onCellLocationChanged(location);
				runSafely(() -> onCellLocationChanged2(location));
			}

			@Override
			public void onDataActivity(int direction) {
				super.onDataActivity(direction);
				runSafely(() -> onDataActivity2(direction));
			}
			
			@Override
			@SuppressWarnings("deprecation")
			public void onDataConnectionStateChanged(int state) {
				super.onDataConnectionStateChanged(state);
				// The one-argument form feeds onDataConnectionStateChangedSingle, because
				// onDataConnectionStateChanged2 belongs to the two-argument form below.
				runSafely(() -> onDataConnectionStateChangedSingle(state));
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onDataConnectionStateChanged(int state, int networkType) {
				super.onDataConnectionStateChanged(state, networkType);
				runSafely(() -> onDataConnectionStateChanged2(state, networkType));
			}
			
			@Override
            public void onPreciseDataConnectionStateChanged(PreciseDataConnectionState dataConnectionState) {
				super.onPreciseDataConnectionStateChanged(dataConnectionState);
				runSafely(() -> onPreciseDataConnectionStateChanged2(dataConnectionState));
			}

			@Override
			public void onMessageWaitingIndicatorChanged(boolean indicatorIsOn) {
				super.onMessageWaitingIndicatorChanged(indicatorIsOn);
				runSafely(() -> onMessageWaitingIndicatorChanged2(indicatorIsOn));
			}


			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				super.onServiceStateChanged(serviceState);
				runSafely(() -> onServiceStateChanged2(serviceState));
			}

			@Override
			public void onSignalStrengthChanged(int strength) {
				super.onSignalStrengthChanged(strength);
				// onSignalStrengthChanged with an int and onSignalStrengthsChanged with a
				// SignalStrength are separate callbacks, each with its own hook.
				runSafely(() -> onSignalStrengthChanged2(strength));
			}
	
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				runSafely(() -> onSignalStrengthsChanged2(signalStrength));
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
				// The disconnect-cause callback feeds onCallDisconnectCause. Besides
				// onDataConnectionStateChangedSingle, it is the only hook without the 2 suffix.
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
		// indexOf returns -1 when the value is absent, so a duplicate add neither grows the list
		// nor registers again.
		if(activeEvents.indexOf(event) <= -1) {
			activeEvents.add(event);
			updateListenFlags();
		}
	}

	final void removeEvent(Integer event) {
		if(activeEvents.indexOf(event) > -1) {
			// event is an Integer, so this selects remove(Object) and drops the value, not an
			// index.
			activeEvents.remove(event);
			// Clearing the registration first and then listening with the remaining mask drops the
			// removed event. When the list becomes empty, the new mask is 0.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			updateListenFlags();
		}
	}

	private void updateListenFlags() {
		int listenFlags = 0;
		for(Integer events : activeEvents) {
			// For example, active SERVICE_STATE and SIGNAL_STRENGTHS flags give a mask with both
			// bits set, so one listen call covers both events.
			listenFlags |= events;
		}
		if(phoneListener != null && telephonyManager != null) {
			telephonyManager.listen(phoneListener, listenFlags);
		}
	}

	private void runSafely(Runnable r) {
		try {
			// The try covers only the submission. An exception from the hook reaches this catch
			// only if the executor runs the task on the calling thread.
			TaskExecutor.executor().execute(r);
		} catch (Exception e) {
			Monitoring.logError(e);
		}
	}
	
	/**
	 * @param direction
	 * @see PhoneStateListener#onDataActivity(int)
	 */
	public void onDataActivity2(int direction) {
		// Default hooks return at once. A subclass overrides the hooks for the events it passes to
		// addEvent, since the listen mask decides which callbacks the platform delivers.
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
	 * @param state
	 * @param phoneNumber
	 * @see PhoneStateListener#onCallStateChanged(int, String)
	 */
	public void onCallStateChanged2(int state, String phoneNumber) {
		return;
	}
	
	/**
	 * @see PhoneStateListener#onRegistrationFailed(CellIdentity, String, int, int, int)
	 */
	public void onRegistrationFailed2(CellIdentity cellIdentity, String chosenPlmn, int domain, int causeCode, int additionalCauseCode) {
		return;
	}

	/**
	 * @param location
	 * @see PhoneStateListener#onCellLocationChanged(CellLocation)
	 */
	public void onCellLocationChanged2(CellLocation location) {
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
	 * @param serviceState
	 * @see PhoneStateListener#onServiceStateChanged(ServiceState)
	 */
	public void onServiceStateChanged2(ServiceState serviceState) {
		return;
	}
	
	/**
	 * @param signalStrength
	 * @see PhoneStateListener#onSignalStrengthsChanged(SignalStrength)
	 */
	public void onSignalStrengthsChanged2(SignalStrength signalStrength) {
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
	 * @param imsReasonInfo
	 * @see PhoneStateListener#onImsCallDisconnectCauseChanged(android.telephony.ims.ImsReasonInfo)
	 */
	public void onImsCallDisconnectCauseChanged2(ImsReasonInfo imsReasonInfo) {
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
