/*
 * Robolectric tests of the account screens as the game reaches them. They cover registration with
 * its input checks, password login followed by the saved auto-login, logout through the user
 * centre, and account recovery for a guest. Before each test, startGame starts the local test
 * server and a GameActivity. Each test then follows the chain of started intents and builds every
 * next activity by hand. What reaches the game is read from the messages recorded on UnityPlayer,
 * so the helpers wait for the last message sent to a given driver method.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.server.VelritoPlatformServer;
import com.velvato.game.GameActivity;
import com.velvato.game.VelritoTestSupport;
import com.velvato.game.sdks.GameSDKBeimei;
import com.velvato.game.sdks.GameSDKManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoLoginTest {
	/**
	 * Built again for each test in startGame.
	 */
	private GameActivity game;

	@Before
	public void startGame() {
		VelritoTestSupport.startServer();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(game).getNextStartedActivity(); // the version screen
	}

	/** The screen the game's login() opens. */
	private VelritoLoginActivity login() {
		// Calls the SDK login as the game would and builds whichever screen it started. With a
		// saved login, that screen finishes itself.
		GameSDKManager.login();
		return open(VelritoLoginActivity.class, shadowOf(game).getNextStartedActivity());
	}

	private static <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Finds views by resource name through getIdentifier, as the SDK screens do, instead of by R
	 * ids.
	 */
	private static void fill(android.app.Activity a, String id, String text) {
		((EditText) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).setText(text);
	}

	private static Button button(android.app.Activity a, String id) {
		return (Button) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/**
	 * Fills both fields and presses the login button; the result arrives later as a toast or as
	 * Unity messages.
	 */
	private static void logIn(VelritoLoginActivity screen, String name, String password) {
		fill(screen, "eff_login_username_input", name);
		fill(screen, "eff_login_password_input", password);
		button(screen, "eff_login_button").performClick();
	}

	/**
	 * Opens the recovery screen from the login screen and idles the main looper so that its tabs
	 * and pager are set up before the test uses them.
	 */
	private static VelritoFindBackAccountActivity findBack(VelritoLoginActivity login) {
		button(login, "eff_findback_button").performClick();
		VelritoFindBackAccountActivity fb = open(VelritoFindBackAccountActivity.class, shadowOf(login).getNextStartedActivity());
		idle();
		return fb;
	}

	private static View tab(VelritoFindBackAccountActivity fb, String id) {
		return fb.findViewById(fb.getVelritoResId(id, "id"));
	}

	private static void waitToast(final String text) {
		VelritoTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for Unity's last message of this method. */
	private static String unity(String method) {
		VelritoTestSupport.waitFor(() -> last(method) != null);
		return last(method);
	}

	/**
	 * Copies the recorded messages to an array and keeps the last one that starts with
	 * driver.<method>(, so a method called twice gives its latest message. Returns null if none
	 * match.
	 */
	private static String last(String method) {
		String found = null;
		for (String m : UnityPlayer.messages.toArray(new String[0])) {
			found = m.startsWith("driver." + method + "(") ? m : found;
		}
		return found;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the positive button of the latest alert dialog and then runs whatever that click
	 * posts to the main looper.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void registration() throws Exception {
		VelritoLoginActivity login = login();
		button(login, "eff_regist_button").performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		VelritoRegistActivity reg = open(VelritoRegistActivity.class, intent);
		Button submit = button(reg, "eff_login_button");
		EditText name = (EditText) reg.findViewById(reg.getVelritoResId("eff_reg_username_input", "id"));
		// dark typed text on the light placeholder background (#F4F6F8): contrast above 3:1
		assertTrue(Color.luminance(name.getCurrentTextColor()) < 0.25f && Color.luminance(name.getCurrentHintTextColor()) < 0.5f);
		// Each step submits, expects a toast naming the first problem and then fills one more
		// field. The problems are, in order: empty name, empty password, empty confirmation, and a
		// confirmation that differs from the password. The last step corrects the confirmation so
		// that it matches.
		String[][] steps = { { "eff_reg_username_input", "alice", "eff_reg_name_not_null" },
				{ "eff_reg_password_input", "pw1", "eff_reg_pw_not_null" },
				{ "eff_reg_confirm_password_input", "pw2", "eff_reg_conpw_not_null" },
				{ "eff_reg_confirm_password_input", "pw1", "eff_reg_conpw_error" } };
		for (String[] step : steps) {
			submit.performClick();
			assertEquals(reg.getResString(step[2]), ShadowToast.getTextOfLatestToast());
			fill(reg, step[0], step[1]);
		}
		// With every field valid, registration logs the user in and reports server 1 and the new
		// user id to Unity. It also finishes both screens and records the registration event.
		submit.performClick();
		assertTrue(unity("SetCurrentServer").contains("\"serverid\":\"1\""));
		String user = VelritoBasePlatform.getInstance().getLoginUser(reg).getLoginId();
		assertTrue(unity("SetLoginInfo").contains("\"userId\":\"" + user + "\""));
		assertTrue(reg.isFinishing() && login.isFinishing());
		assertEquals("af_complete_registration", AppsFlyerLib.getInstance().lastEventName);

		// Opens the registration form again from the same intent with the same name; the server
		// must refuse it.
		reg = open(VelritoRegistActivity.class, intent);
		fill(reg, "eff_reg_username_input", "alice");
		fill(reg, "eff_reg_password_input", "pw1");
		fill(reg, "eff_reg_confirm_password_input", "pw1");
		button(reg, "eff_login_button").performClick();
		waitToast("The account name is already taken");
	}

	@Test
	public void loginThenAutoLogin() throws Exception {
		// The account is created directly on the test server, so the test starts at the login
		// form.
		VelritoTestSupport.post("user/register", "name", "alice", "password", "pw1");
		VelritoLoginActivity screen = login();
		// A wrong password keeps the form open and shows an error toast.
		logIn(screen, "alice", "nope");
		waitToast("Wrong account or password");
		assertFalse(screen.isFinishing());
		logIn(screen, "alice", "pw1");
		String info = unity("SetLoginInfo");
		assertNotNull(last("SetCurrentServer"));
		assertTrue(screen.isFinishing());

		// Clearing the messages makes the next unity() call wait for what the auto-login sends,
		// not for the earlier login.
		UnityPlayer.messages.clear();
		VelritoLoginActivity auto = login(); // saved login, not asked
		assertEquals(info, unity("SetLoginInfo"));
		assertTrue(auto.isFinishing());
	}

	@Test
	public void logout() throws Exception {
		VelritoTestSupport.post("user/register", "name", "alice", "password", "pw1");
		logIn(login(), "alice", "pw1");
		String server = unity("SetCurrentServer"), info = unity("SetLoginInfo");
		UnityPlayer.messages.clear();
		// Here the user-centre call logs out straight away. Unity gets OnLogout with an empty
		// argument, and the saved login is cleared.
		GameSDKManager.userCenter();
		assertEquals("driver.OnLogout()", last("OnLogout"));
		assertNull(VelritoBasePlatform.getInstance().getLoginUser(game));

		VelritoLoginActivity screen = login();
		assertFalse(screen.isFinishing()); // asks again
		// After only a registered account has been used, the official recovery tab is hidden. The
		// findBack test shows it after a guest session.
		assertEquals(View.GONE, tab(findBack(screen), "eff_tv_official_findback").getVisibility());
		logIn(screen, "alice", "pw1");
		// Logging in again reports the same server and login info as the first login.
		assertEquals(server, unity("SetCurrentServer"));
		assertEquals(info, unity("SetLoginInfo"));
	}

	@Test
	public void findBack() throws Exception {
		// External storage is marked as mounted so that the recovery flow can write its files
		// under the SD card path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VelritoTestSupport.post("user/register", "name", "alice", "password", "pw1");
		VelritoPlatformServer.setEmail("alice", "alice@example.com");
		// The try-play button logs in as a guest. CheckNeedBind then reports "true" for that
		// unbound guest.
		button(login(), "eff_tryplay_button").performClick();
		unity("SetLoginInfo");
		assertEquals("true", GameSDKBeimei.CheckNeedBind());
		String guest = VelritoBasePlatform.getInstance().getLoginUser(game).getLoginId();

		GameSDKManager.userCenter(); // the guest logs out
		VelritoFindBackAccountActivity fb = findBack(login());
		assertEquals(View.VISIBLE, tab(fb, "eff_tv_official_findback").getVisibility());

		// For official recovery, an email that differs from the one set for the name is rejected.
		// The matching email succeeds and disables the submit button.
		Button submit = button(fb, "eff_findback_submit");
		fill(fb, "eff_findback_name_input", "alice");
		fill(fb, "eff_findback_email_input", "bob@example.com");
		submit.performClick();
		waitToast(fb.getResString("velrito_email_notequals"));
		fill(fb, "eff_findback_email_input", "alice@example.com");
		submit.performClick();
		waitToast(fb.getResString("velrito_email_suc"));
		assertFalse(submit.isEnabled());

		// Switching to the guest-recovery tab moves the pager to page 1.
		tab(fb, "eff_tv_try_play_find_back").performClick();
		idle();
		assertEquals(1, ((ViewPager) fb.findViewById(fb.getVelritoResId("eff_vp_vPager", "id"))).getCurrentItem());
		button(fb, "eff_findback_tryplay_button").performClick();
		// Waits until the progress dialog has given way to the result dialog before pressing OK.
		VelritoTestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ok(); // found
		ok(); // picture saved

		// Guest recovery leaves three files in the game-code folder: the account picture, named
		// after the guest as in VelritoBitmapUtil's velrito_<name>.png pattern, and two .db files.
		String dir = FileUtil.getSdCardPath() + "/velrito/" + VelritoConstant.GAME_CODE;
		for (String f : new String[] { "velrito_guest1.png", "isBindState_file.db", "bindAccount_file.db" }) {
			assertTrue(f, new File(dir, f).exists());
		}
		// The login screen opened afterwards is filled in with the recovered guest name.
		VelritoLoginActivity again = open(VelritoLoginActivity.class, shadowOf(fb).getNextStartedActivity());
		assertEquals("guest1", ((EditText) again.findViewById(again.getVelritoResId("eff_login_username_input", "id"))).getText().toString());

		// already bound, and the SD card copy can't be written: login still gets the stored account
		VelritoTestSupport.post("user/bind", "loginId", guest, "name", "carol", "password", "pw3");
		// Empties the folder so it can be deleted; a plain file then takes its path, so anything
		// written into that folder fails.
		for (File f : new File(dir).listFiles()) {
			f.delete();
		}
		// File.delete removes only an empty folder, which is why the loop above runs first.
		// createNewFile then puts a regular file at the same path.
		assertTrue(new File(dir).delete() && new File(dir).createNewFile());
		fb = findBack(again);
		button(fb, "eff_findback_tryplay_button").performClick();
		VelritoTestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// This run needs only one confirmation, where the first run needed two.
		ok();
		again = open(VelritoLoginActivity.class, shadowOf(fb).getNextStartedActivity());
		assertEquals("guest1", ((EditText) again.findViewById(again.getVelritoResId("eff_login_username_input", "id"))).getText().toString());
	}
}
