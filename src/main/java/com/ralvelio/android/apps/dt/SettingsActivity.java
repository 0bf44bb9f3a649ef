/*
 * Shows a preference screen built from the preferences XML resource, whose edits go to the app's
 * default shared preferences.
 */
package com.ralvelio.android.apps.dt;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default preferences: the sign-in server's address.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
