/*
 * Tests the start-up path. The game activity starts the ad and version screen, which requests
 * runtime permissions and checks the version and language with the server before the SDK reports
 * success to Unity. open builds a fresh game and version screen and returns the requested
 * permissions. answer feeds a permission result straight into the screen. The dialog helpers click
 * buttons and run the main looper so the clicks are delivered. setUp clears the GameSDKManager
 * singleton so each test builds its own SDK object. Each open replaces the game and screen fields,
 * so assertions always refer to the latest pair.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.unity3d.player.UnityPlayer;
import com.velrito.server.VelritoPlatformServer;
import com.velvato.game.GameActivity;
import com.velvato.game.VelritoTestSupport;
import com.velvato.game.sdks.GameSDKManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VelritoStartTest {
	/**
	 * The exact Unity message sent once init has run and the start screen has let the game
	 * through.
	 */
	private static final String SUCCESS = "driver.SDKKitOnResponse(1_success)";
	private GameActivity game;
	private VelritoAdAndVersionActivity screen;

	@Before
	public void setUp() throws Exception {
		VelritoTestSupport.startServer();
		// Setting the static _instance to null makes the next init create a new SDK object instead
		// of reusing one from an earlier test.
		Field f = GameSDKManager.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** 游戏界面打开版本界面；extra 为额外权限；返回所请求的权限（已全部允许时为 null） */
	private String[] open(String... extra) {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The first intent the game starts is the version screen's; extra permissions are added to
		// it before the screen is built.
		Intent next = shadowOf(game).getNextStartedActivity();
		if (extra.length > 0) {
			next.putStringArrayListExtra("permissions", new ArrayList<String>(Arrays.asList(extra)));
		}
		screen = Robolectric.buildActivity(VelritoAdAndVersionActivity.class, next).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		return request == null ? null : request.requestedPermissions;
	}

	/**
	 * A null list means nothing was requested, so there is nothing to answer. On a grant, the
	 * application's permissions are granted too, so later permission checks agree with the
	 * callback. The result is sent with request code 2003 straight to the screen.
	 */
	private void answer(String[] perms, int result) {
		if (perms == null) {
			return;
		}
		if (result == PERMISSION_GRANTED) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
		}
		int[] results = new int[perms.length];
		Arrays.fill(results, result);
		screen.onRequestPermissionsResult(2003, perms, results);
	}

	/**
	 * Sets whether Android would show a rationale. true leads the screen to a Retry dialog and
	 * false to a Settings dialog, as deniedPermissions shows.
	 */
	private void rationale(String[] perms, boolean show) {
		for (String p : perms) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
		}
	}

	/** 按钮的点击经主线程消息送达 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> c) {
		VelritoTestSupport.waitFor(c);
	}

	/**
	 * The screen finishes only after its background version check returns, so its state is polled.
	 */
	private void waitFinishing(final android.app.Activity a) {
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void startGrantedTellsUnityAfterInit() {
		// Clearing these static fields lets the test prove that the delayed ad reporting sets
		// them.
		AppsFlyerLib.getInstance().devKey = null;
		AdWordsConversionReporter.lastConversionId = null;
		String[] perms = open();
		// With no extra permissions exactly these two are requested; they are compared as sets so
		// order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)),
				new HashSet<String>(Arrays.asList(perms)));
		answer(perms, PERMISSION_GRANTED);
		waitFinishing(screen);
		// Finishing the start screen alone does not notify Unity; success comes only once init is
		// also called.
		assertFalse(UnityPlayer.messages.contains(SUCCESS));
		GameSDKManager.init();
		VelritoTestSupport.waitForUnity(SUCCESS);
		assertFalse(game.isFinishing());

		// 2 秒后的广告上报
		waitFor(() -> VelritoPlatformServer.adRequests() > 0 && AdWordsConversionReporter.lastConversionId != null);
		assertEquals("AF-DEV-KEY-DPEN", AppsFlyerLib.getInstance().devKey);
		// The three values are compared as one list so a mismatch shows all of them.
		assertEquals(Arrays.asList("963108202", "AdWordsLabel", "0.99"), Arrays.asList(AdWordsConversionReporter.lastConversionId,
				AdWordsConversionReporter.lastLabel, AdWordsConversionReporter.lastValue));
	}

	@Test
	public void deniedPermissions() {
		// 拒绝后可再问：重试框，取消 → 400，游戏关闭
		String[] perms = open(Manifest.permission.CAMERA);
		// One extra permission yields three distinct requests: the two defaults plus the camera.
		assertEquals(3, new HashSet<String>(Arrays.asList(perms)).size());
		assertTrue(Arrays.asList(perms).contains(Manifest.permission.CAMERA));
		rationale(perms, true);
		answer(perms, PERMISSION_DENIED);
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Retry", tips.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Cancel on the Retry dialog closes both the start screen and the game.
		click(tips, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		assertTrue(game.isFinishing());

		// 拒绝且不再询问：设置框，打开系统设置
		perms = open();
		rationale(perms, false);
		answer(perms, PERMISSION_DENIED);
		tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Settings", tips.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Confirm on the Settings dialog opens this app's details page in system settings and
		// finishes the screen.
		click(tips, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
	}

	/** 版本回复后出现的更新框 */
	private AlertDialog updateDialog(String isForce) {
		// The server reports a newer version with the given isForce. The latest dialog is recorded
		// first, so the wait ends only on a dialog shown after this call, not one left from
		// before.
		VelritoPlatformServer.setVersion("2.0", "2", isForce, "new", "");
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		answer(open(), PERMISSION_GRANTED);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void versionUpdates() {
		// 强制更新：没有取消；更新（无 Google Play）→ 下载提示留着，确定后关闭
		AlertDialog update = updateDialog("1");
		assertEquals(android.view.View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(update, AlertDialog.BUTTON_POSITIVE);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Update opens a separate download prompt; the screen stays open until that prompt is
		// confirmed.
		assertNotSame(update, prompt);
		assertTrue(prompt.isShowing());
		assertFalse(screen.isFinishing());
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());

		// 可选更新：更新（无 Google Play）→ 下载提示留着；取消进入游戏
		click(updateDialog("0"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(screen.isFinishing());
		update = updateDialog("0");
		click(update, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		GameSDKManager.init();
		assertTrue(UnityPlayer.messages.contains(SUCCESS));

		// isForce "2" 直接进入；平台指定繁体中文
		UnityPlayer.messages.clear();
		// isForce "2" skips the update dialog, and the language flag "0" with "zh_TW" switches the
		// screen's locale.
		VelritoPlatformServer.setVersion("2.0", "2", "2", "", "");
		VelritoPlatformServer.setLanguage("0", "zh_TW", "");
		answer(open(), PERMISSION_GRANTED);
		VelritoTestSupport.waitForUnity(SUCCESS);
		// The locale changes only after the language reply arrives, so it is polled.
		waitFor(() -> Locale.TRADITIONAL_CHINESE.equals(screen.getResources().getConfiguration().locale));

		// 平台指定或跟随系统，但没有给语言：按系统语言
		for (String flag : new String[] { "0", "1" }) {
			UnityPlayer.messages.clear();
			VelritoPlatformServer.setLanguage(flag, null, null);
			answer(open(), PERMISSION_GRANTED);
			VelritoTestSupport.waitForUnity(SUCCESS);
		}
	}

	@Test
	public void serverDownRetryOrCancel() {
		// With the server down, the check fails and a retry dialog appears; cancel closes the game
		// without notifying Unity.
		VelritoPlatformServer.setDown(true);
		answer(open(), PERMISSION_GRANTED);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(retry.getButton(AlertDialog.BUTTON_POSITIVE));
		click(retry, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		assertFalse(UnityPlayer.messages.contains(SUCCESS));

		// 没有网络：只有一个重试框，不进游戏；有网后重试进入
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the device appear offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		int shown = ShadowDialog.getShownDialogs().size();
		answer(open(), PERMISSION_GRANTED);
		// Waits a fixed second while the looper runs, giving the screen time to show extra
		// dialogs; exactly one more must appear.
		final long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(screen.isFinishing());
		// The server and network are restored before Retry is clicked, so the repeated check
		// passes and the screen finishes.
		VelritoPlatformServer.setDown(false);
		shadowOf(cm).setActiveNetworkInfo(network);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFinishing(screen);
	}
}
