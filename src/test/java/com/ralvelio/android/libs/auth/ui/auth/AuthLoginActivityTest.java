/*
 * Tests AuthLoginActivity against StubServer. setUp pauses the choreographer, builds the activity
 * and points the stored server setting at the stub. signIn fills in the credentials, clicks login
 * and checks that the button is disabled while the request runs. The tests cover a refused
 * sign-in, a successful sign-in that leads to the device-linking form and ends the activity with
 * RESULT_OK, and the logo weight changing when the visible height shrinks as a keyboard would
 * shrink it.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvelio.android.apps.dt.StubServer;
import com.ralvelio.android.libs.auth.FourAuthenticationManager;
import com.ralvelio.android.libs.auth.R;
import com.ralvelio.android.libs.auth.ui.detail.AuthDetailFormFragment;
import com.ralvelio.android.libs.auth.ui.detail.AuthDetailOverlayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginActivityTest {
	private String server;
	private AuthLoginActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StubServer.url();
		// The screens reweight on every layout, which asks for the next one: frames come with the
		// clock, as on a device, and not all at once.
		ShadowChoreographer.setPaused(true);
		activity = Robolectric.buildActivity(AuthLoginActivity.class).setup().get();
		// KEY_SERVER is set to the stub's URL, so sign-in requests go to StubServer.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(FourAuthenticationManager.KEY_SERVER, server).commit();
	}

	private void signIn(String username, String password) {
		((EditText) activity.findViewById(R.id.input_username)).setText(username);
		((EditText) activity.findViewById(R.id.input_password)).setText(password);
		activity.findViewById(R.id.input_login).performClick();
		// The button stays disabled until the request ends; the first test checks that it comes
		// back enabled.
		assertFalse(activity.findViewById(R.id.input_login).isEnabled());
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void emptyAndWrongPasswordsAreRefusedAndTheFormIsUsableAgain() throws Exception {
		// Both the empty and the wrong password are expected to end in the same failure toast.
		for (String password : new String[] {"", "wrong"}) {
			// Takes the toast count first, so the wait ends only on a new toast and a hidden
			// "overlay", which means failure handling has finished.
			final int toasts = ShadowToast.shownToastCount();
			signIn("demo", password);
			StubServer.waitFor(() -> ShadowToast.shownToastCount() > toasts
					&& activity.getFragmentManager().findFragmentByTag("overlay").isHidden());

			assertEquals(activity.getString(R.string.auth_login_failed), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.findViewById(R.id.input_login).isEnabled());
			assertTrue(activity.findViewById(R.id.input_password).isEnabled());
		}
	}

	@Test
	public void theRightPasswordLeadsToLinkingThisDevice() throws Exception {
		signIn("demo", "secret");
		// A successful sign-in replaces the form under the tag "form" with AuthDetailFormFragment,
		// which carries the thing label and the subscriptions.
		StubServer.waitFor(() -> activity.getFragmentManager().findFragmentByTag("form") instanceof AuthDetailFormFragment);

		assertTrue(activity.getFragmentManager().findFragmentByTag("overlay") instanceof AuthDetailOverlayFragment);
		assertEquals("Field unit 7", ((EditText) activity.findViewById(R.id.input_label)).getText().toString());
		Spinner subscriptions = (Spinner) activity.findViewById(R.id.input_subscription);
		// The closed spinner row shows only the label in text1, while the dropdown row adds the
		// deployment URL in text2.
		assertEquals("Test fleet", text(subscriptions.getAdapter().getView(0, null, subscriptions), android.R.id.text1));
		View live = subscriptions.getAdapter().getDropDownView(1, null, subscriptions);
		assertEquals("Live fleet", text(live, android.R.id.text1));
		assertEquals(server + "/deployments/live", text(live, android.R.id.text2));

		// This manager is created before linking and still reports not authed afterwards, until
		// reload makes it read the stored result again.
		FourAuthenticationManager auth = new FourAuthenticationManager(activity);
		subscriptions.setSelection(1);
		activity.findViewById(R.id.input_link).performClick();
		StubServer.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(auth.isAuthed());
		auth.reload();
		assertTrue(auth.isAuthed());
		assertEquals(server + "/deployments/live", auth.getDeploymentUrl());
	}

	@Test
	public void anOpenKeyboardInPortraitReweightsTheScreen() {
		// Lets 100 ms of paused frames run, so the first layout finishes and the views have real
		// heights.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View main = activity.findViewById(R.id.auth_login_main);
		LinearLayout.LayoutParams logo = (LinearLayout.LayoutParams) activity.findViewById(R.id.auth_login_logo).getLayoutParams();
		int full = main.getRootView().getHeight();

		// Shrinking the main view 300 px below the root height counts as an open keyboard and
		// gives the top weight for that case; shrinking it by 50 px does not.
		main.layout(0, 0, main.getWidth(), full - 300);
		main.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(activity.getResources().getInteger(R.integer.auth_login_top_with_kb), logo.weight, 0);

		main.layout(0, 0, main.getWidth(), full - 50);
		main.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(activity.getResources().getInteger(R.integer.auth_login_top), logo.weight, 0);
	}
}
