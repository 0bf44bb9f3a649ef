/*
 * Creates the process-wide DatabaseHelper when the app process starts, so it exists before any
 * activity or service runs.
 */
package com.ralvelio.android.apps.dt;

import android.app.Application;

import com.ralvelio.android.apps.dt.persistence.DatabaseHelper;

/**
 * Sets the database up before any screen or service asks DatabaseHelper.get() for it.
 */
public class DtApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseHelper.init(this);
	}
}
