/*
 * Tests CoreService's upload cycle against StubServer. setUp clears the shared Diagnostics times
 * and stores two frames. start links the device to a deployment URL and then creates the service.
 * uploadAfter moves the main looper's clock forward and waits until Diagnostics shows a later
 * next-upload time, which marks an upload attempt that has finished and rescheduled. Each test
 * then checks the frame count and the Diagnostics timestamps, and destroys the service.
 */
package com.ralvelio.android.apps.dt.service;

import android.content.Context;
import android.content.Intent;

import com.ralvelio.android.apps.dt.StubServer;
import com.ralvelio.android.apps.dt.config.ConfigurationManager;
import com.ralvelio.android.apps.dt.domain.Diagnostics;
import com.ralvelio.android.apps.dt.domain.Frame;
import com.ralvelio.android.apps.dt.domain.UUID;
import com.ralvelio.android.apps.dt.persistence.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
	private Context context;

	@Before
	public void setUp() {
		// Diagnostics.get() is shared across tests, so both times are cleared and each test starts
		// without times left by an earlier one.
		Diagnostics.get().setNextAt(null);
		Diagnostics.get().setLastAt(null);
		context = RuntimeEnvironment.getApplication();
		DatabaseHelper.get().frames().create(new Frame(1L, "{\"speed\":3}"));
		DatabaseHelper.get().frames().create(new Frame(2L, "{\"speed\":4}"));
	}

	private ServiceController<CoreService> start(String deploymentUrl) {
		// The link has to come before create, because the first test expects the stub's thing id
		// to be the effective id once the service exists.
		StubServer.link(context, deploymentUrl);
		return Robolectric.buildService(CoreService.class).create();
	}

	/**
	 * Advances the clock by the interval and waits until the upload has run and rescheduled.
	 */
	private void uploadAfter(int seconds) throws Exception {
		// getNextAt is nullable and is unboxed here, so this helper may only run after the service
		// has scheduled an upload.
		final long scheduled = Diagnostics.get().getNextAt();
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		StubServer.waitFor(() -> Diagnostics.get().getNextAt() > scheduled);
	}

	@Test
	public void pendingFramesGoUpAfterOneInterval() throws Exception {
		ServiceController<CoreService> service = start(StubServer.url() + "/deployments/test");
		assertEquals(StubServer.THING_ID, UUID.Factory.effectiveId().toUUID().toString());

		uploadAfter(300);
		assertEquals(0, DatabaseHelper.get().frames().countOf());
		// With the default 300 s interval, the next upload is expected 300000 ms after the last
		// successful one, within 1000 ms.
		assertEquals(Diagnostics.get().getLastAt() + 300000, Diagnostics.get().getNextAt(), 1000);
		service.destroy();
	}

	@Test
	public void withTheServerDownTheFramesStay() throws Exception {
		// Nothing listens on port 1 of the loopback address, so the upload fails: the frames stay,
		// and lastAt stays null because it is set only by a success.
		ServiceController<CoreService> service = start("http://127.0.0.1:1/deployments/test");
		uploadAfter(300);
		assertEquals(2, DatabaseHelper.get().frames().countOf());
		assertNull(Diagnostics.get().getLastAt());
		service.destroy();
	}

	@Test
	public void aNewUploadIntervalMovesTheNextUpload() throws Exception {
		ServiceController<CoreService> service = start(StubServer.url() + "/deployments/test");
		long defaultNext = Diagnostics.get().getNextAt();

		context.getSharedPreferences(ConfigurationManager.FILE, Context.MODE_PRIVATE).edit()
				.putFloat(CoreService.KEY_UPLOAD_INTERVAL, 10f).commit();
		context.sendBroadcast(new Intent("ConfigurationService.UPDATED"));
		ShadowLooper.idleMainLooper();
		// A 10 s interval pulls the next upload from about 300 s ahead to about 10 s ahead, so it
		// lands more than 200000 ms before the default time.
		assertTrue(Diagnostics.get().getNextAt() < defaultNext - 200000);

		uploadAfter(10);
		assertEquals(0, DatabaseHelper.get().frames().countOf());

		service.destroy();
		// Destroying the service clears the scheduled next-upload time.
		assertNull(Diagnostics.get().getNextAt());
	}
}
