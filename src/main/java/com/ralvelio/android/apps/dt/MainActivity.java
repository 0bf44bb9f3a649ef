/*
 * Shows diagnostic status (device id, count of pending frames, next and last upload times) and
 * refreshes it every 5 seconds while the activity is in the foreground. On create, if the user is
 * not authenticated, it launches the login activity for a result, and that result starts or stops
 * CoreService. onResume checks Google Play services, draws once and starts the refresh loop;
 * onPause removes the loop so nothing redraws while the activity is hidden.
 */
package com.ralvelio.android.apps.dt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralvelio.android.apps.dt.domain.Diagnostics;
import com.ralvelio.android.apps.dt.domain.UUID;
import com.ralvelio.android.apps.dt.persistence.DatabaseHelper;
import com.ralvelio.android.apps.dt.service.CoreService;
import com.ralvelio.android.libs.auth.FourAuthenticationManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class MainActivity extends ActionBarActivity {
	private FourAuthenticationManager auth;
	private SharedPreferences preferences;
	private Handler handler;
	/**
	 * Reposts itself after each redraw, so once posted it repeats every 5000 ms until onPause
	 * removes it with removeCallbacks.
	 */
	private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				redraw();
				handler.postDelayed(this, 5000);
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportActionBar().setIcon(R.drawable.ic_satellite);
		getSupportActionBar().setTitle("Diagnostic Information");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();

		auth = new FourAuthenticationManager(this);

		// In this activity CoreService is started only from onActivityResult, so when already
		// authed no service is started here.
		if (! auth.isAuthed()) {
			Intent authIntent = new Intent(this, auth.getLoginActivity());
			startActivityForResult(authIntent, FourAuthenticationManager.REQUEST_AUTHENTICATION);
		}
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When Play services are missing the error dialog replaces the first redraw, but the loop
		// below is still posted, so the screen fills in about 5 seconds later.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (result != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(result, this, 1234).show();
		} else {
			redraw();
		}

		// Posted on every resume and removed on every pause, so at most one loop is pending.
		handler.postDelayed(runnable, 5000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == FourAuthenticationManager.REQUEST_AUTHENTICATION) {
			// Auth state is reloaded before the check, and the service follows that state whatever
			// resultCode says.
			auth.reload();
			if (auth.isAuthed()) {
				startService(new Intent(this, CoreService.class));
			} else {
				stopService(new Intent(this, CoreService.class));
			}
		}
	}

	/**
	 * Fills each field from its source: the effective id, the stored frame count from the
	 * database, and the upload times from Diagnostics as epoch milliseconds. A null id leaves the
	 * device_id text unchanged, a null next time shows "Not yet set" and a null last time shows
	 * "Never".
	 */
	private void redraw() {
		UUID uuid = UUID.Factory.effectiveId();
		if (uuid != null)
			((TextView)findViewById(R.id.device_id)).setText(uuid.toUUID().toString());

		Diagnostics d = Diagnostics.get();
		long frames = DatabaseHelper.get().frames().countOf();

		((TextView)findViewById(R.id.pending_frames)).setText(Long.toString(frames));

		if (d.getNextAt() == null) {
			((TextView)findViewById(R.id.next_upload)).setText("Not yet set");
		} else {
			// The milliseconds are put in a DateTime in the default zone and shown in the medium
			// date-time style of the default locale.
			DateTime nextAt = new DateTime().withMillis(d.getNextAt());
			((TextView)findViewById(R.id.next_upload)).setText(nextAt.toString(DateTimeFormat.mediumDateTime()));
		}

		if (d.getLastAt() == null) {
			((TextView)findViewById(R.id.last_upload)).setText("Never");
		} else {
			DateTime lastAt = new DateTime().withMillis(d.getLastAt());
			((TextView)findViewById(R.id.last_upload)).setText(lastAt.toString(DateTimeFormat.mediumDateTime()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// Only the settings item is handled here; every other item is passed to the superclass,
		// whose answer is returned.
		if (item.getItemId() == R.id.action_settings) {
			Intent settingsActivity = new Intent(this,
					SettingsActivity.class);
			startActivity(settingsActivity);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
