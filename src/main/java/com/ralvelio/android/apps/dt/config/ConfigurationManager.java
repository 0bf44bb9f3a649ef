/*
 * Keeps an in-memory snapshot of the "device_configuration" shared preferences and tells
 * registered IConfigurable listeners when keys they watch change. start takes the snapshot and
 * registers a receiver for "ConfigurationService.UPDATED"; each such broadcast rereads the file,
 * compares it with the snapshot and calls every listener whose ConfigurationKey matches a changed
 * key, once each. onSharedPreferenceChanged notifies for a single key but leaves the snapshot as
 * it was. The getters read only the snapshot, so start must run before them; stop unregisters the
 * receiver and drops all listeners.
 */
package com.ralvelio.android.apps.dt.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String FILE = "device_configuration";

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	private Map<String, ?> values;
	private Context context;
	/**
	 * One key per listener: registering the same listener again replaces its key.
	 */
	private Map<IConfigurable, ConfigurationKey> listeners;

	public ConfigurationManager(Context ctx) {
		context = ctx;
		listeners = new HashMap<IConfigurable, ConfigurationKey>();
	}

	public void register(IConfigurable listener, ConfigurationKey key) {
		listeners.put(listener, key);
	}

	public void unregister(IConfigurable listener) {
		if (listeners.containsKey(listener)) {
			listeners.remove(listener);
		}
	}

	public void start() {
		// MODE_MULTI_PROCESS makes each getSharedPreferences call reread the file, so changes
		// written by other processes are seen.
		SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
		values = preferences.getAll();

		context.registerReceiver(mReceiver, new IntentFilter("ConfigurationService.UPDATED"));
	}

	public void stop() {
		context.unregisterReceiver(mReceiver);
		listeners.clear();
	}

	/**
	 * A key counts as changed if it was added, removed or now holds an unequal value: old {a=1,
	 * b=2, d=5} and new {a=1, b=3, c=4} give {b, c, d}.
	 */
	private void reload() {

		SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
		Map<String, ?> newValues = preferences.getAll();

		Set<String> changedKeys = new HashSet<String>();

		for (String key : newValues.keySet()) {
			// Compared by value, as a reread of the file gives every value as a new object.
			if (values.containsKey(key) && !values.get(key).equals(newValues.get(key))) {
				if (! changedKeys.contains(key)) {
					changedKeys.add(key);
				}
			} else if (!values.containsKey(key) && !changedKeys.contains(key)) {
				changedKeys.add(key);
			}
		}

		for (String key : values.keySet()) {
			if (!newValues.containsKey(key) && !changedKeys.contains(key)) {
				changedKeys.add(key);
			}
		}

		// Swapped in before notifying, so listeners that call the getters see the new values.
		values = newValues;

		// A Set, so a listener matching several changed keys is called once.
		Set<IConfigurable> interested = new HashSet<IConfigurable>();

		for (IConfigurable listener : listeners.keySet()) {
			for (String key : changedKeys) {
				if (listeners.get(listener).matches(key)) {
					interested.add(listener);
				}
			}
		}

		for (IConfigurable listener : interested) {
			listener.configurationUpdated(this);
		}
	}

	/**
	 * Only the snapshot taken by start or the last reload backs the getters, so they return old
	 * values here until the next broadcast.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// compile list of interested listeners and poke them once each.
		Set<IConfigurable> poke = new HashSet<IConfigurable>();

		for (IConfigurable listener : listeners.keySet()) {
			ConfigurationKey configurationKey = listeners.get(listener);
			if (configurationKey.matches(key)) {
				if (!poke.contains(listener)) {
					poke.add(listener);
				}
			}
		}

		for (IConfigurable listener : poke) {
			listener.configurationUpdated(this);
		}
	}

	/**
	 * Returns the stored value only when its class is exactly String; a stored Integer 5 gives
	 * defValue. getFloat and getBoolean follow the same rule.
	 */
	public String getString(String key, String defValue) {
		if (values.containsKey(key)) {
			if (values.get(key).getClass() == String.class) {
				return (String) values.get(key);
			}
		}
		return defValue;
	}

	/**
	 * Unlike the other getters, the stored object is cast without a class check.
	 */
	public Set<String> getStringSet(String key, Set<String> defValues) {
		if (values.containsKey(key)) {
			return (Set<String>) values.get(key);
		}

		return defValues;
	}

	public Float getFloat(String key, Float defValue) {
		if (values.containsKey(key)) {
			if (values.get(key).getClass() == Float.class) {
				return (Float)values.get(key);
			}
		}

		return defValue;
	}

	public Boolean getBoolean(String key, Boolean defValue) {
		if (values.containsKey(key)) {
			if (values.get(key).getClass() == Boolean.class) {
				return (Boolean)values.get(key);
			}
		}

		return defValue;
	}

	/**
	 * True even when the stored value's class would make a getter return its default.
	 */
	public boolean hasKey(String key) {
		return values.containsKey(key);
	}
}
