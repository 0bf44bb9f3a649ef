/*
 * Parses one JSON action definition with a Gson that reads only exposed fields, then checks what
 * ActionDefinition builds from it: an Intent with action, category, data, type and typed extras, a
 * PendingIntent that follows the type, and an icon resource id.
 */
package com.ralvelio.android.apps.dt.config;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.ralvelio.android.apps.dt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionDefinitionTest {
	/**
	 * The single quotes parse because Gson's fromJson on a string reads leniently, and the icon
	 * name matches no drawable, which the fallback check relies on.
	 */
	private static final String JSON = "{'label':'Show','icon':'no_such_icon','type':'activity','intent':{"
			+ "'action':'android.intent.action.VIEW','category':'android.intent.category.DEFAULT',"
			+ "'uri':'content://frames/1','mime':'text/plain','extras':["
			+ "{'key':'name','type':'String','value':'unit'},{'key':'count','type':'integer','value':2.9},"
			+ "{'key':'ids','type':'integer[]','value':[4,5]},{'key':'ratio','type':'float','value':0.5}]}}";

	private final ActionDefinition action = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
			.fromJson(JSON, ActionDefinition.class);

	@Test
	public void theIntentCarriesTypedExtrasUriAndMime() {
		Intent intent = action.intent.getIntent();

		assertEquals("android.intent.action.VIEW", intent.getAction());
		assertTrue(intent.hasCategory("android.intent.category.DEFAULT"));
		assertEquals(Uri.parse("content://frames/1"), intent.getData());
		assertEquals("text/plain", intent.getType());
		assertEquals("unit", intent.getStringExtra("name"));
		// The integer extra 2.9 arrives as 2, so the fraction is dropped, not rounded.
		assertEquals(2, intent.getIntExtra("count", 0));
		assertArrayEquals(new int[] {4, 5}, intent.getIntArrayExtra("ids"));
		// A delta of 0 demands an exact float, which 0.5 is.
		assertEquals(0.5f, intent.getFloatExtra("ratio", 0f), 0);
	}

	@Test
	public void pendingIntentsFollowTheTypeAndIconsFallBack() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(shadowOf(action.getPendingIntent(context, 1)).isActivity());
		// The type field is changed in place, so each call builds from the same parsed action.
		action.type = ActionDefinition.TYPE_BROADCAST;
		assertTrue(shadowOf(action.getPendingIntent(context, 1)).isBroadcast());
		action.type = ActionDefinition.TYPE_SERVICE;
		assertTrue(shadowOf(action.getPendingIntent(context, 1)).isService());
		action.type = "notification";
		// A type other than activity, broadcast or service gives no PendingIntent.
		assertNull(action.getPendingIntent(context, 1));

		// An unknown icon name falls back to ic_satellite, and a known name resolves to its own
		// drawable id.
		assertEquals(R.drawable.ic_satellite, action.getIcon(context));
		action.icon = "auth_logo";
		assertEquals(R.drawable.auth_logo, action.getIcon(context));
	}
}
