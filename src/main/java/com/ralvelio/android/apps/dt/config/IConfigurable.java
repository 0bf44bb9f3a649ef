/*
 * Callback that ConfigurationManager calls when a matching key changes.
 */
package com.ralvelio.android.apps.dt.config;

public interface IConfigurable {
	void configurationUpdated(ConfigurationManager configurationManager);
}
