/*
 * Drives the payment screens end to end under Robolectric. Each test starts the local platform
 * server and builds the game activity. It creates an account by posting to the server, checks
 * server 1, and hands both to the SDK bridge. It then asks the bridge to pay and builds the
 * payment index activity from the intent the game started. The fields game, next and paid carry
 * state from the helpers to the assertions within one test, so pay must run before open is called
 * again with game. Tests click rows or buttons and follow the next started intent into the web,
 * login, bind or store screens.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velvato.game.VelritoTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velrito.billing.VelritoBillingService;
import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.server.VelritoPlatformServer;
import com.velrito.trade.util.AndroidHttpAccess;
import com.velvato.game.GameActivity;
import com.velvato.game.VelritoTestSupport;
import com.velvato.game.sdks.GameSDKBeimei;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoPayTest {
	/**
	 * Set by pay, then reused by open and the store test to read the intents the game activity
	 * starts.
	 */
	private GameActivity game;
	/**
	 * Assigned inside the waitStarted lambda, which cannot assign a local variable.
	 */
	private Intent next;
	/**
	 * Stays null until the store purchase callback runs with the points, so null after a failed
	 * purchase shows the callback did not run.
	 */
	private Integer paid;

	/** Registers (or takes a guest of) the stand-in server, logs in through the bridge, then pay. */
	private VelritoPayIndexActivty pay(String path, String... kv) throws Exception {
		// Starting the server resets its state and clears the recorded Unity messages, so accounts
		// and messages from earlier tests do not leak in.
		VelritoTestSupport.startServer();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Drains the intent the game starts during setup, so the getNextStartedActivity in open
		// returns the intent started by the pay call.
		shadowOf(game).getNextStartedActivity();
		// A register or tryplay reply carries the account under "userinfo". Checking server 1 with
		// that login id yields the server info the bridge needs.
		VelritoUser user = VelritoBaseAction.toDto(post(path, kv).getJSONObject("userinfo"), VelritoUser.class);
		VelritoServerInfo server = VelritoBaseAction.toDto(
				post("server/check", "loginId", user.getLoginId(), "serverid", "1").getJSONObject("serverinfo"),
				VelritoServerInfo.class);
		((GameSDKBeimei) GameSDKManager.initInstance()).onLoginResult(user, server);
		return open(game);
	}

	/**
	 * The pay call on the bridge starts the index screen from the game activity, and that intent
	 * is then built into a live activity. It relies on a user and server having been handed to the
	 * bridge beforehand.
	 */
	private VelritoPayIndexActivty open(GameActivity from) {
		GameSDKManager.pay("{\"roleId\":\"r1\",\"roleName\":\"Hero One\"}");
		return Robolectric.buildActivity(VelritoPayIndexActivty.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * The screen may start its next activity only after a background request returns, so the
	 * looper is run until some intent appears. That first intent is returned.
	 */
	private Intent waitStarted(final Activity a) {
		next = null;
		VelritoTestSupport.waitFor(() -> (next = shadowOf(a).getNextStartedActivity()) != null);
		return next;
	}

	/**
	 * Resolves the view id by resource name at run time from the activity's package.
	 */
	private static AdapterView<?> list(Activity a, String id) {
		return (AdapterView<?>) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/**
	 * Builds row i through the adapter with no recycled view and casts it to TextView, so each
	 * row's root view must be a TextView.
	 */
	private static String text(AdapterView<?> list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	@Test
	public void payListShowsServerEntries() throws Exception {
		VelritoPayIndexActivty index = pay("user/register", "name", "hero", "password", "pw1");
		AdapterView<?> list = list(index, "eff_pay_list");
		// The entries arrive from the server after the screen opens, so both rows are waited for
		// before they are read.
		VelritoTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Web pay", text(list, 0));
		assertEquals("Card", text(list, 1));
	}

	@Test
	public void webEntryOpensBuiltUrl() throws Exception {
		VelritoPayIndexActivty index = pay("user/register", "name", "hero", "password", "pw1");
		AdapterView<?> list = list(index, "eff_pay_list");
		VelritoTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		Intent web = shadowOf(index).getNextStartedActivity();
		String url = web.getStringExtra("url");
		// Each part is wrapped in & on both sides so it matches a whole parameter. Spaces in the
		// role and server names appear form-encoded as plus, e.g. "Hero One" becomes "Hero+One".
		assertTrue(url, url.startsWith(VelritoPlatformServer.URL + "pay/web?gameCode=dpen&"));
		for (String part : new String[] { "&uid=10001&", "&sc=1&", "&roleName=Hero+One&", "&scName=Server+1&", "&areaCode=TW&" }) {
			assertTrue(url, url.contains(part));
		}
		// Building the web pay activity from the same intent must load exactly that URL in its
		// WebView.
		WebView view = (WebView) Robolectric.buildActivity(VelritoWebPayActivity.class, web).setup().get()
				.findViewById(index.getVelritoResId("eff_webpay_view", "id"));
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// httpGet returns null on a non-200 reply, so a non-null body shows the server accepts the
		// built URL.
		assertNotNull(AndroidHttpAccess.httpGet(url));
		list.performItemClick(null, 1, 1); // the card row opens its address as given
		assertNotNull(AndroidHttpAccess.httpGet(shadowOf(index).getNextStartedActivity().getStringExtra("url")));
	}

	@Test
	public void expiredSessionAndGuestBind() throws Exception {
		// The first pay screen is closed and the sessions expired, so the next pay request meets
		// an invalid session.
		pay("user/register", "name", "hero", "password", "pw1").finish();
		VelritoPlatformServer.expireSessions();
		VelritoPayIndexActivty index = open(game);
		// With the session gone, the index screen sends the player to login in switch-account mode
		// instead of paying.
		Intent login = waitStarted(index);
		assertEquals(VelritoLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("switchaccount", login.getStringExtra("logintype"));

		// A guest made with tryplay must be sent to bind in pay mode, and the index screen
		// finishes itself.
		index = pay("user/tryplay", "device", "dev1");
		Intent bind = waitStarted(index);
		assertEquals(VelritoBindActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("pay_bind_type", bind.getStringExtra("bind_type"));
		assertTrue(index.isFinishing());
	}

	@Test
	public void googlePlayPaysOnlyWhenStoreLetsThrough() throws Exception {
		VelritoPayIndexActivty index = pay("user/register", "name", "hero", "password", "pw1");
		// Calls the platform pay directly with the user and server the index screen received, plus
		// a callback that records the points.
		VelritoBasePlatform.getInstance().velritoPay(game, index.getIntent().getParcelableExtra("userinfo"),
				index.getIntent().getParcelableExtra("serverinfo"), "Hero One", "r1", null, points -> paid = points);
		// This pay call starts a fresh index screen from the game, and the Google button is
		// clicked on that screen.
		index = Robolectric.buildActivity(VelritoPayIndexActivty.class, shadowOf(game).getNextStartedActivity()).setup().get();
		index.findViewById(index.getVelritoResId("eff_pay_google", "id")).performClick();
		VelritoGooglePayActivity gp = Robolectric
				.buildActivity(VelritoGooglePayActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		AdapterView<?> grid = list(gp, "eff_googlepay_list");
		// The product grid gets its adapter only after the product query returns, so it is checked
		// for non-null before counting.
		VelritoTestSupport.waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("60 coins\nUS$0.99", text(grid, 0));
		assertEquals("300 coins\nUS$4.99", text(grid, 1));

		// Without payNext the purchase fails: a "Purchase failed" toast appears and the callback
		// never runs.
		grid.performItemClick(null, 0, 0);
		VelritoTestSupport.waitFor(() -> "Purchase failed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(paid);

		// payNext lets the following purchase through, so the same click now pays row 0's 60 coins
		// to the callback.
		VelritoBillingService.payNext();
		grid.performItemClick(null, 0, 0);
		VelritoTestSupport.waitFor(() -> paid != null);
		assertEquals(60, (int) paid);
		assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
	}
}
