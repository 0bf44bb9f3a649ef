/*
 * Wraps a java.util.UUID as the device id, and its Factory keeps one process-wide id in a volatile
 * static field that any thread may read or replace.
 */
package com.ralvelio.android.apps.dt.domain;

/**
 * The device's id.
 */
public class UUID {
	private final java.util.UUID uuid;

	public UUID(java.util.UUID uuid) {
		this.uuid = uuid;
	}

	public java.util.UUID toUUID() {
		return uuid;
	}

	/**
	 * Holds the id in effect, null until CoreService sets it from the linked thing.
	 */
	public static class Factory {
		private static volatile UUID effective;

		public static UUID effectiveId() {
			return effective;
		}

		public static void setEffectiveId(UUID id) {
			effective = id;
		}
	}
}
