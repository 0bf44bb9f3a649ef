/*
 * Wraps one key string, and matches compares it by equals, so a null argument never matches.
 */
package com.ralvelio.android.apps.dt.config;

/**
 * The configuration key a listener registers under.
 */
public class ConfigurationKey {
	private final String key;

	public ConfigurationKey(String key) {
		this.key = key;
	}

	public boolean matches(String key) {
		return this.key.equals(key);
	}
}
