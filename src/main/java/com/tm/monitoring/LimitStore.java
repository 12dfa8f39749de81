package com.tm.monitoring;

import com.tm.usage.Limit;

import java.util.ArrayList;
import java.util.List;

/**
 * The limits currently reached: a limit crossing its threshold or its percent mark is added.
 */
public class LimitStore {

	private final List<Limit> limits = new ArrayList<>();

	LimitStore() {
	}

	public synchronized void addLimit(Limit limit) {
		if(!limits.contains(limit)) {
			limits.add(limit);
		}
	}

	public synchronized void removeLimit(Limit limit) {
		limits.remove(limit);
	}
}
