/*
 * Points the sign-in server preference at the test server, then launches whichever activity the
 * manifest marks as launcher, using its launch intent. The main looper's clock is advanced five
 * seconds so that queued work runs. The test then prints every shown text view and the class of
 * the activity started for a result.
 */
package com.ralvelio.android.apps.dt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelio.android.libs.auth.FourAuthenticationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here (mvn test -Dtest=LaunchApp): the stand-in server
 * runs, the settings point at it, and the manifest's launcher activity shows its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String server = StubServer.url();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(FourAuthenticationManager.KEY_SERVER, server).commit();
		System.out.println("Stand-in server: " + server);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolving the class from the launch intent keeps the test from naming the launcher
		// itself.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		System.out.println("Screen of " + launcher.getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
		System.out.println("Started for a result: " + shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	private static void print(View view) {
		// Only text views that are shown get printed, other leaves are skipped, and view groups
		// are walked depth-first in child order.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
