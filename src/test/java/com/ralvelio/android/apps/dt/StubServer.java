/*
 * Starts a Python server script once per JVM for the tests and takes its port from the first line
 * it prints. Also writes a stored link directly and polls for results that background threads
 * produce.
 */
package com.ralvelio.android.apps.dt;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Runs stubs/four_server.py on a free port for the tests, and the helpers that their jobs share.
 */
public class StubServer {
	public static final String THING_ID = "6f1c2a4e-3b7d-4c1e-9a52-0d8e7f6b5a43";

	private static String url;

	/**
	 * The server's base URL: it starts on the first call and stops with the JVM; its output goes
	 * to standard out.
	 */
	public static synchronized String url() throws IOException {
		if (url == null) {
			// Passing 0 lets the script take a free port, and its first output line ends with that
			// port as its last space-separated word.
			final Process process = new ProcessBuilder("python3", "stubs/four_server.py", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String first = out.readLine();
			// Draining the rest of the output keeps the child process from blocking on a full pipe
			// and echoes its log.
			Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
			drain.setDaemon(true);
			drain.start();
			// A first line ending in a space and 54321 gives port 54321 on the loopback address.
			url = "http://127.0.0.1:" + first.substring(first.lastIndexOf(' ') + 1);
		}
		return url;
	}

	/**
	 * Stores a link as the sign-in library does once the server accepts it.
	 */
	public static void link(Context context, String deploymentUrl) {
		// Writes the same file and keys that FourAuthenticationManager reads, without making the
		// /link call.
		context.getSharedPreferences("four_auth", Context.MODE_PRIVATE).edit()
				.putString("thing_id", THING_ID).putString("deployment_url", deploymentUrl).commit();
	}

	/**
	 * Runs the main looper, its clock and its frames on until what a background thread does
	 * shows, for at most 20 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 50 ms make the 20 s limit, and the final assert fails the test if the
		// condition is still false.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}
}
