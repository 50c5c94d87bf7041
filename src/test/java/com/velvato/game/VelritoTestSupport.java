package com.velvato.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velrito.server.VelritoPlatformServer;
import com.velrito.trade.util.AndroidHttpAccess;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Shared by the tests: the stand-in server, and running the main looper while the actions' background
 * requests come back.
 */
public class VelritoTestSupport {

	/** Starts the stand-in server with its default state and forgets what Unity was told. */
	public static void startServer() {
		// The server is started before reset() restores its default data. Test setup depends on
		// this, since it posts to the server right afterwards.
		VelritoPlatformServer.start();
		VelritoPlatformServer.reset();
		UnityPlayer.messages.clear();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(Callable<Boolean> condition) {
		// Deadline of 15000 ms from the first check.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail() throws AssertionError, an Error, so it passes through the catch below
					// unwrapped.
					fail("condition not met in time");
				}
				// idle() runs what background replies posted to the main thread; the sleep gives
				// those threads time to answer.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// One more pass runs anything posted by the step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until Unity has been sent the given message, e.g. "driver.SDKKitOnResponse(1_success)". */
	public static void waitForUnity(final String message) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UnityPlayer.messages.contains(message);
			}
		});
	}

	/** A test's own setup call to the stand-in server (form given as key, value, ...); returns its JSON reply. */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// Keys and values alternate: ("name","hero","password","pw1") gives {name=hero,
		// password=pw1}. An odd count throws on the last key, and a repeated key keeps its later
		// value.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(AndroidHttpAccess.httpPost(VelritoPlatformServer.URL + path, null, form));
	}
}
