package com.tm.state;

public final class StateTypes {

	private StateTypes() {
	}

	public enum ActivityState {
		/** Screen interactive. */
		ACTIVE,
		/** Screen off. */
		INACTIVE,
		/** Device in idle (doze) mode. */
		IDLE
	}
}
