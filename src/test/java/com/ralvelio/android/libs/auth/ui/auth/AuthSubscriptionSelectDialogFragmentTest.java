/*
 * Tests AuthSubscriptionSelectDialogFragment with a sign-in result parsed by Gson that holds token
 * "t" and two subscriptions, "a" and "b". show builds the dialog from that result and runs its
 * transaction at once. The tests check that a host activity without ISubscriptionSelect is
 * rejected when the dialog attaches, and that clicking a row passes the result and the chosen
 * subscription to the host and dismisses the dialog.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralvelio.android.libs.auth.R;
import com.ralvelio.android.libs.auth.network.auth.PostAuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class AuthSubscriptionSelectDialogFragmentTest {
	/**
	 * Gson.fromJson parses strings leniently, so the single-quoted JSON is accepted.
	 */
	private final PostAuthResult result = new Gson().fromJson("{'token':'t','thing':{'id':'x','label':'Unit'},"
			+ "'subscriptions':[{'id':'a','label':'A','deploymentUrl':'http://a'},{'id':'b','label':'B','deploymentUrl':'http://b'}]}",
			PostAuthResult.class);

	/**
	 * A minimal host that keeps the arguments of its last callback so the test can inspect them.
	 */
	public static class Host extends Activity implements AuthSubscriptionSelectDialogFragment.ISubscriptionSelect {
		PostAuthResult result;
		PostAuthResult.SubscriptionResult subscription;

		@Override
		public void subscriptionSelected(PostAuthResult result, PostAuthResult.SubscriptionResult subscription) {
			this.result = result;
			this.subscription = subscription;
		}
	}

	private AuthSubscriptionSelectDialogFragment show(Activity host) {
		AuthSubscriptionSelectDialogFragment dialog = AuthSubscriptionSelectDialogFragment.newInstance(result);
		dialog.show(host.getFragmentManager(), "select");
		// Runs the show transaction now, so the dialog is attached and has its view, and any
		// attach error is thrown inside show.
		host.getFragmentManager().executePendingTransactions();
		return dialog;
	}

	@Test
	public void aHostThatCannotTakeTheChoiceFailsAtAttach() {
		Activity host = Robolectric.setupActivity(Activity.class);
		// A plain Activity does not implement ISubscriptionSelect, so attaching the dialog throws.
		assertThrows(IllegalStateException.class, () -> show(host));
	}

	@Test
	public void aClickHandsTheHostTheChoiceAndCloses() {
		Host host = Robolectric.setupActivity(Host.class);
		AuthSubscriptionSelectDialogFragment dialog = show(host);
		ListView list = (ListView) dialog.getView().findViewById(R.id.list);

		// Position 1 is the second subscription, so the host should receive "b" together with the
		// full result.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		host.getFragmentManager().executePendingTransactions();

		assertEquals("t", host.result.getToken());
		assertEquals("b", host.subscription.getId());
		assertFalse(dialog.isAdded());
	}
}
