/*
 * Runs as a started service that reads the stored link, publishes its thing id as the effective
 * device id, and listens for changes to upload_interval. A HandlerThread runs the upload Runnable,
 * which posts every frame in the table to the deployment's /frames and then schedules itself
 * again. A configuration change reschedules at once. onDestroy stops the listener, drops the
 * pending run, quits the thread and clears the next time shown on screen.
 */
package com.ralvelio.android.apps.dt.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.ralvelio.android.apps.dt.config.ConfigurationKey;
import com.ralvelio.android.apps.dt.config.ConfigurationManager;
import com.ralvelio.android.apps.dt.config.IConfigurable;
import com.ralvelio.android.apps.dt.domain.Diagnostics;
import com.ralvelio.android.apps.dt.domain.Frame;
import com.ralvelio.android.apps.dt.domain.UUID;
import com.ralvelio.android.apps.dt.persistence.DatabaseHelper;
import com.ralvelio.android.libs.auth.FourAuthenticationManager;
import com.ralvelio.android.libs.auth.network.Http;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the pending frames to the linked subscription's deployment every upload_interval
 * seconds, off the main thread, and keeps Diagnostics' upload times.
 */
public class CoreService extends Service implements IConfigurable {
	private static final String TAG = "CoreService";
	public static final String KEY_UPLOAD_INTERVAL = "upload_interval";
	/**
	 * Seconds between uploads while the configuration holds no upload_interval.
	 */
	private static final float DEFAULT_UPLOAD_INTERVAL = 300f;

	private FourAuthenticationManager auth;
	private ConfigurationManager configuration;
	private HandlerThread thread;
	private Handler handler;

	/**
	 * Uploads first and schedules after, so each wait is measured from the end of the previous
	 * run, not from a fixed start.
	 */
	private final Runnable upload = new Runnable() {
		@Override
		public void run() {
			upload();
			schedule();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		auth = new FourAuthenticationManager(this);
		// The effective id must be set here, before any upload reads it to fill the request's
		// device field.
		UUID.Factory.setEffectiveId(new UUID(java.util.UUID.fromString(auth.getThingId())));

		configuration = new ConfigurationManager(this);
		configuration.register(this, new ConfigurationKey(KEY_UPLOAD_INTERVAL));
		configuration.start();

		thread = new HandlerThread(TAG);
		thread.start();
		handler = new Handler(thread.getLooper());
		// Called only once the handler exists, because schedule posts to it.
		schedule();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		configuration.stop();
		handler.removeCallbacks(upload);
		thread.quit();
		// No run is pending after the callbacks are removed, so the screen should show no next
		// time.
		Diagnostics.get().setNextAt(null);
		super.onDestroy();
	}

	@Override
	public void configurationUpdated(ConfigurationManager configurationManager) {
		schedule();
	}

	/**
	 * Replaces any pending upload with one an interval from now.
	 */
	private synchronized void schedule() {
		// Seconds become milliseconds: the default 300 gives 300000 ms, 2.5 gives 2500, and the
		// cast drops any fraction of a millisecond.
		long interval = (long) (configuration.getFloat(KEY_UPLOAD_INTERVAL, DEFAULT_UPLOAD_INTERVAL) * 1000);
		// Removing first means that neither a configuration change nor the run's own rescheduling
		// leaves two uploads queued, and the synchronized method keeps remove and post together
		// across threads.
		handler.removeCallbacks(upload);
		handler.postDelayed(upload, interval);
		Diagnostics.get().setNextAt(System.currentTimeMillis() + interval);
	}

	/**
	 * Sent frames leave the table; after a failure they stay for the next upload.
	 */
	private void upload() {
		RuntimeExceptionDao<Frame, Long> frames = DatabaseHelper.get().frames();
		List<Frame> pending = frames.queryForAll();
		if (pending.isEmpty()) {
			return;
		}

		Map<String, Object> body = new HashMap<String, Object>();
		body.put("device", UUID.Factory.effectiveId().toUUID().toString());
		body.put("frames", pending);
		try {
			Http.post(auth.getDeploymentUrl() + "/frames", body);
			// Deletes only the rows read above, so frames added while the post was running stay
			// for the next upload.
			frames.delete(pending);
			Diagnostics.get().setLastAt(System.currentTimeMillis());
		} catch (IOException e) {
			Log.w(TAG, "Upload failed; the frames stay for the next one", e);
		}
	}
}
