/*
 * Tests bridge calls that go through the platform server: checking and changing the current
 * server, binding a guest from the game or from payment, and several small calls. login starts the
 * server, builds the game, drains the version screen intent, and creates an account by post. It
 * then checks server 1 and hands both to GameSDKBeimei.onLoginResult, then clears Unity messages
 * so each test sees only its own. The game controller and server info stay in fields for later
 * calls. smallBridgeCalls instead installs its own GameSDKBeimei subclass and runs the real
 * start-up.
 */
package com.velvato.game.sdks;

import static com.velvato.game.VelritoTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;
import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoPayIndexActivty;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.server.VelritoPlatformServer;
import com.velvato.game.GameActivity;
import com.velvato.game.VelritoTestSupport;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameSDKServerTest {

	/**
	 * The exact Unity message sent once start-up completes.
	 */
	private static final String SUCCESS = "driver.SDKKitOnResponse(1_success)";
	private ActivityController<GameActivity> game;
	private VelritoServerInfo server;

	/** 像登录界面一样把账号和服务器 1 交给 SDK */
	private VelritoUser login(String path, String... kv) throws Exception {
		VelritoTestSupport.startServer();
		game = Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(game.get()).getNextStartedActivity(); // 版本检查界面
		VelritoUser user = VelritoBaseAction.toDto(post(path, kv).getJSONObject("userinfo"), VelritoUser.class);
		server = VelritoBaseAction.toDto(post("server/check", "loginId", user.getLoginId(), "serverid", "1")
				.getJSONObject("serverinfo"), VelritoServerInfo.class);
		((GameSDKBeimei) GameSDKManager.initInstance()).onLoginResult(user, server);
		// Cleared so messages.get(0) is the first message the test itself triggers.
		UnityPlayer.messages.clear();
		return user;
	}

	/**
	 * Builds the bind screen from whichever intent the game or platform started.
	 */
	private static VelritoBindActivity open(Intent intent) {
		return Robolectric.buildActivity(VelritoBindActivity.class, intent).setup().get();
	}

	/**
	 * Fills in the bind form and clicks bind. The request runs in the background, so callers wait
	 * for a toast or for the screen to finish.
	 */
	private static void enter(VelritoBindActivity screen, String name, String password) {
		((EditText) screen.findViewById(screen.getVelritoResId("eff_bind_username_input", "id"))).setText(name);
		((EditText) screen.findViewById(screen.getVelritoResId("eff_bind_password_input", "id"))).setText(password);
		screen.findViewById(screen.getVelritoResId("eff_bind_button", "id")).performClick();
	}

	@Test
	public void checkServerTakesThePlatformsServer() throws Exception {
		// 服务器 3 维护中时登录，平台之后重新开放它
		VelritoUser user = login("user/register", "name", "amy", "password", "pw1");
		// Entry 2 of the list is server 3, which is under maintenance when the server starts; it
		// replaces server 1 in the bridge.
		server = VelritoBaseAction.toDto(post("server/list", "loginId", user.getLoginId()).getJSONArray("servers")
				.getJSONObject(2), VelritoServerInfo.class);
		((GameSDKBeimei) GameSDKManager.initInstance()).onLoginResult(user, server);
		GameSDKManager.extFunc("check_server", "");
		// When the server is unavailable, check_server reports the reason inside
		// CheckServerResult.
		VelritoTestSupport.waitForUnity("driver.CheckServerResult(Server 3 is under maintenance)");

		// Once server 3 is reopened, the check first sends SetCurrentServer with the refreshed
		// status and then an empty CheckServerResult.
		VelritoPlatformServer.setServerStatus("3", "1");
		UnityPlayer.messages.clear();
		GameSDKManager.extFunc("check_server", "");
		VelritoTestSupport.waitForUnity("driver.CheckServerResult()");
		String sent = UnityPlayer.messages.get(0);
		assertTrue(sent, sent.startsWith("driver.SetCurrentServer(") && sent.contains("\"status\":\"1\""));
	}

	@Test
	public void changeServerToTheSecond() throws Exception {
		login("user/register", "name", "amy", "password", "pw1");
		GameSDKManager.extFunc("change_server", "");
		VelritoTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the list dialog is the second server, so the first message sent sets serverid
		// 2 as current.
		shadowOf(dialog).clickOnItem(1);
		String sent = UnityPlayer.messages.get(0);
		assertTrue(sent, sent.startsWith("driver.SetCurrentServer(") && sent.contains("\"serverid\":\"2\""));
	}

	@Test
	public void guestBindsFromGame() throws Exception {
		login("user/tryplay", "device", "dev-1", "gameCode", "g");
		// CheckNeedBind answers with the strings "true" or "false", not a boolean.
		assertEquals("true", GameSDKBeimei.CheckNeedBind());
		GameSDKManager.extFunc("bind", "");
		VelritoBindActivity screen = open(shadowOf(game.get()).getNextStartedActivity());
		enter(screen, "bob", "pw2");
		// The screen finishes only after the server accepts the bind. The bridge then no longer
		// needs a bind, the stored login user has the new name, and the new credentials log in
		// with code 1000.
		VelritoTestSupport.waitFor(screen::isFinishing);
		assertEquals("false", GameSDKBeimei.CheckNeedBind());
		assertEquals("bob", VelritoBasePlatform.getInstance().getLoginUser(screen).getName());
		assertEquals(1000, post("user/login", "name", "bob", "password", "pw2", "gameCode", "g").getInt("code"));
	}

	@Test
	public void payBindTakenNameThenBackToPay() throws Exception {
		VelritoUser guest = login("user/tryplay", "device", "dev-2", "gameCode", "g");
		// Registering this name first makes the first bind attempt fail with a toast while the
		// screen stays open.
		post("user/register", "name", "bob", "password", "x", "gameCode", "g");
		// "pay_bind_type" makes the bind screen open the pay index after success, carrying the new
		// user and the role id.
		VelritoBasePlatform.getInstance().velritoBindGuestUser(game.get(), "role", "r1", user -> { }, guest, server,
				"pay_bind_type");
		VelritoBindActivity screen = open(shadowOf(game.get()).getNextStartedActivity());
		enter(screen, "bob", "pw2");
		VelritoTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The account name is already taken", ShadowToast.getTextOfLatestToast());
		// A second attempt with a free name succeeds and finishes the screen.
		enter(screen, "carl", "pw3");
		VelritoTestSupport.waitFor(screen::isFinishing);
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(VelritoPayIndexActivty.class.getName(), pay.getComponent().getClassName());
		assertEquals("carl", ((VelritoUser) pay.getParcelableExtra("userinfo")).getName());
		assertEquals("r1", pay.getStringExtra("rid"));
	}

	@Test
	public void smallBridgeCalls() throws Exception {
		VelritoTestSupport.startServer();
		final Configuration[] seen = new Configuration[1];
		// Replaces the singleton with a subclass that records configuration changes and overrides
		// getSdkType.
		Field f = GameSDKManager.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, new GameSDKBeimei() {
			@Override
			public void configurationChanged(Configuration newConfig) {
				seen[0] = newConfig;
			}

			@Override
			public String getSdkType() {
				return new String(""); // an empty type built at run time, not the literal
			}
		});
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		// Permissions are granted in advance, so the version screen needs no answer and start-up
		// reaches success once init runs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(VelritoAdAndVersionActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup();
		GameSDKManager.init();
		VelritoTestSupport.waitForUnity(SUCCESS);
		// The type is left-padded with zeros to six digits: "7" becomes "000007" and "64" becomes
		// "000064".
		GameSDKManager.setSDKType("7");
		assertEquals("000007", GameSDKManager.getSDKType());
		GameSDKManager.setSDKType("64");
		assertEquals("000064", GameSDKManager.getSDKType());
		assertEquals("2882303761517402811", GameSDKManager.getPushAppId());
		assertEquals("5981740269811", GameSDKManager.getPushKey());
		// enterScene takes the role JSON; quitGame then sends ShowQuitView as the latest Unity
		// message.
		GameSDKManager.enterScene("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"loginServerId\":\"1\",\"binduserNoticeUrl\":\"\"}");
		GameSDKManager.quitGame();
		assertEquals("driver.ShowQuitView()", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));

		// 转屏：同一界面收到新配置，不再走 SDK 启动
		GameActivity before = c.get();
		Configuration land = new Configuration(before.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		assertSame(before, c.get());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, seen[0].orientation);
		assertNull(shadowOf(before).getNextStartedActivity());
		assertEquals(1, Collections.frequency(UnityPlayer.messages, SUCCESS));
		// Runs the rest of the lifecycle down to destroy on the rotated activity.
		c.pause().resume().pause().stop().destroy();
	}
}
