/*
 * Tests for ConfigurationManager under Robolectric. The first test writes a preferences file,
 * registers one listener per key and starts the manager. It then rewrites the file's XML directly
 * and sends the "ConfigurationService.UPDATED" broadcast, so the manager rereads the file and
 * tells only the listeners whose keys differ. The second test checks that a getter asked for a key
 * stored as another type returns the caller's default.
 */
package com.ralvelio.android.apps.dt.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

	@Test
	public void onlyListenersOfChangedAddedOrRemovedKeysAreTold() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences file = context.getSharedPreferences(ConfigurationManager.FILE, Context.MODE_PRIVATE);
		// commit writes synchronously, so these values are on disk before the manager is built.
		file.edit().putString("same", "a").putFloat("changed", 1f).putBoolean("removed", true).commit();

		ConfigurationManager manager = new ConfigurationManager(context);
		final Set<String> told = new HashSet<String>();
		for (final String key : new String[] {"same", "changed", "added", "removed"}) {
			// Each lambda captures its own loop key, so the set records exactly which keys'
			// listeners fired.
			manager.register(configuration -> told.add(key), new ConfigurationKey(key));
		}
		manager.start();

		// Another process rewrites the file: on the reread every value is a new object.
		Writer other = new FileWriter(new File(context.getDataDir(), "shared_prefs/" + ConfigurationManager.FILE + ".xml"));
		// "removed" is dropped, "changed" goes from 1 to 2, "added" is new and "same" keeps an
		// equal value, so the expected set shows that changes are judged by value.
		other.write("<map><string name='same'>a</string><float name='changed' value='2.0'/><string name='added'>b</string></map>");
		other.close();
		context.sendBroadcast(new Intent("ConfigurationService.UPDATED"));
		// Runs the queued broadcast delivery and anything it posts to the main looper before the
		// assertions.
		ShadowLooper.idleMainLooper();

		assertEquals(new HashSet<String>(Arrays.asList("changed", "added", "removed")), told);
		assertEquals(2f, manager.getFloat("changed", 0f), 0);
	}

	@Test
	public void aValueOfAnotherTypeGivesTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		// "upload_interval" holds the string "60" and "enabled" holds a float, so every getter
		// below meets a mismatched type.
		context.getSharedPreferences(ConfigurationManager.FILE, Context.MODE_PRIVATE).edit()
				.putString("upload_interval", "60").putFloat("enabled", 1f).commit();
		ConfigurationManager manager = new ConfigurationManager(context);
		manager.start();

		// The string "60" is not parsed, so the getter returns the default of 300, not 60.
		assertEquals(300f, manager.getFloat("upload_interval", 300f), 0);
		assertEquals(Boolean.TRUE, manager.getBoolean("enabled", true));
		assertEquals("none", manager.getString("enabled", "none"));
	}
}
