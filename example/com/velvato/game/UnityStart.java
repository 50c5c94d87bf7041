package com.velvato.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.server.VelritoPlatformServer;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Unity's part and no more. Starts the stand-in platform server, launches GameActivity under
 * Robolectric, lets the user grant the permissions asked, calls GameSDKManager.init() as Unity does at start, runs
 * the main looper, and prints each screen started and each message sent to Unity.
 * Run: mvn test -Dtest=UnityStart
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

	/**
	 * Runs the start path once, printing each step; it asserts nothing.
	 */
	@Test
	public void start() throws Exception {
		VelritoPlatformServer.start();
		// setup() runs create, start and resume. A screen started from there is only recorded, so
		// it is taken from the shadow and built by hand.
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		System.out.println("GameActivity up");
		Intent next = shadowOf(game).getNextStartedActivity();
		VelritoAdAndVersionActivity logo = Robolectric.buildActivity(VelritoAdAndVersionActivity.class, next).setup().get();
		System.out.println(next.getComponent().getShortClassName() + " started, layout inflated: "
				+ (logo.findViewById(logo.getVelritoResId("eff_first_bg", "id")) != null));

		// The user grants what the screen asks for.
		String[] asked = shadowOf(logo).getLastRequestedPermission().requestedPermissions;
		shadowOf(logo.getApplication()).grantPermissions(asked);
		// A new int array is all zeros, which is PERMISSION_GRANTED, so every permission asked is
		// reported as granted.
		int[] granted = new int[asked.length];
		logo.onRequestPermissionsResult(2003, asked, granted);
		System.out.println("permissions granted: " + String.join(", ", asked));

		GameSDKManager.init();
		// Wait at most 20 seconds (20000 ms). Replies come from background threads and are posted
		// to the main looper, which runs only when idled here.
		long end = System.currentTimeMillis() + 20000;
		while (!UnityPlayer.messages.contains("driver.SDKKitOnResponse(1_success)") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("Unity was told: " + UnityPlayer.messages);
	}
}
