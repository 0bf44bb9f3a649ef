/*
 * Holds the next and last upload times as epoch-millisecond Longs in one shared instance, and the
 * volatile fields let a time written on the upload thread be seen by the screen that reads it.
 */
package com.ralvelio.android.apps.dt.domain;

/**
 * Upload times for the diagnostics screen, one instance per process; null when there is none.
 */
public class Diagnostics {
	private static final Diagnostics instance = new Diagnostics();

	private volatile Long nextAt;
	private volatile Long lastAt;

	public static Diagnostics get() {
		return instance;
	}

	public Long getNextAt() {
		return nextAt;
	}

	public void setNextAt(Long nextAt) {
		this.nextAt = nextAt;
	}

	public Long getLastAt() {
		return lastAt;
	}

	public void setLastAt(Long lastAt) {
		this.lastAt = lastAt;
	}
}
