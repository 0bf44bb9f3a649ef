/*
 * Checks MainActivity under Robolectric, and each test first resets the shared process state: the
 * Diagnostics times and the effective device id. The tests cover the login started for a result,
 * the diagnostics refresh, starting or stopping the service on the login's result, and the
 * settings menu item.
 */
package com.ralvelio.android.apps.dt;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.view.Menu;
import android.widget.TextView;

import com.ralvelio.android.apps.dt.domain.Diagnostics;
import com.ralvelio.android.apps.dt.domain.Frame;
import com.ralvelio.android.apps.dt.domain.UUID;
import com.ralvelio.android.apps.dt.persistence.DatabaseHelper;
import com.ralvelio.android.apps.dt.service.CoreService;
import com.ralvelio.android.libs.auth.FourAuthenticationManager;
import com.ralvelio.android.libs.auth.ui.auth.AuthLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// Diagnostics and UUID.Factory are static, so values left by an earlier test would
		// otherwise show on this test's screen.
		Diagnostics.get().setNextAt(null);
		Diagnostics.get().setLastAt(null);
		UUID.Factory.setEffectiveId(null);
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signedOutItStartsTheLoginForAuthentication() {
		// With no stored link, creating the activity is enough to start the login, and it uses the
		// request code the auth library defines.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AuthLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(FourAuthenticationManager.REQUEST_AUTHENTICATION, login.requestCode);
	}

	@Test
	public void theRefreshShowsFramesTimesAndDeviceId() {
		// Play services are not there under Robolectric: their error dialog shows instead.
		assertNotNull(ShadowDialog.getLatestDialog());

		// Advances the main looper's clock five seconds so that the screen's posted refresh runs
		// and fills its fields.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("0", text(R.id.pending_frames));
		assertEquals("Not yet set", text(R.id.next_upload));
		assertEquals("Never", text(R.id.last_upload));

		// Two rows go straight into the table the service reads, so pending_frames should then
		// count 2.
		DatabaseHelper.get().frames().create(new Frame(1L, "{}"));
		DatabaseHelper.get().frames().create(new Frame(2L, "{}"));
		Diagnostics.get().setLastAt(1796000000000L);
		Diagnostics.get().setNextAt(1796000300000L);
		UUID.Factory.setEffectiveId(new UUID(java.util.UUID.fromString(StubServer.THING_ID)));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		assertEquals("2", text(R.id.pending_frames));
		assertEquals(StubServer.THING_ID, text(R.id.device_id));
		assertTrue(text(R.id.last_upload).contains("2026"));
		assertTrue(text(R.id.next_upload).contains("2026"));
	}

	@Test
	public void theAuthenticationResultStartsOrStopsCoreService() {
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled login makes the activity stop CoreService.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(CoreService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

		// Stores a link as a completed sign-in would before reporting OK, and the service must
		// then be started.
		StubServer.link(activity, "http://127.0.0.1:9/deployments/test");
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(CoreService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theSettingsItemOpensTheSignInServerSetting() {
		// Takes the login started at creation off the queue, so the next started activity is the
		// settings screen.
		shadowOf(activity).getNextStartedActivityForResult();
		Menu menu = new RoboMenu(activity);
		// A RoboMenu lets the test build the options menu and select an item without a real action
		// bar.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));

		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		EditTextPreference server = (EditTextPreference) screen.findPreference(FourAuthenticationManager.KEY_SERVER);
		// No server has been stored, so the preference shows the default declared in the
		// preferences resource.
		assertEquals("http://localhost:8040", server.getText());
	}
}
