/*
 * Runs AndroidHttpAccess against the local platform server. A form post, a post with headers and a
 * get each return the response body, while an unknown path or a downed server gives null.
 * eregi_replace is checked to match regardless of case and to leave text with no match unchanged.
 */
package com.velrito.trade.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrito.server.VelritoPlatformServer;
import com.velvato.game.VelritoTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidHttpAccessTest {

	@Test
	public void requestsReachTheServerAndNon200IsNull() {
		VelritoTestSupport.startServer();
		Map<String, String> body = new HashMap<String, String>();
		body.put("name", "alice");
		body.put("password", "pw1");
		// The body is returned as text, so the server's code field is matched as a substring.
		assertTrue(AndroidHttpAccess.httpPost(VelritoPlatformServer.URL + "user/register", null, body).contains("\"code\":1000"));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		assertTrue(AndroidHttpAccess.httpPost(VelritoPlatformServer.URL + "language/list", headers).contains("\"code\":11000"));
		assertTrue(AndroidHttpAccess.httpGet(VelritoPlatformServer.URL + "pay/web?uid=10001").contains("10001"));

		// An unknown path gets a non-200 reply, which httpGet turns into null.
		assertNull(AndroidHttpAccess.httpGet(VelritoPlatformServer.URL + "no/such/path"));
		VelritoPlatformServer.setDown(true);
		assertNull(AndroidHttpAccess.httpPost(VelritoPlatformServer.URL + "user/login", null, body));
		// The server is brought back up so code that runs later can reach it.
		VelritoPlatformServer.setDown(false);
	}

	@Test
	public void eregiReplaceIgnoresCase() {
		// "AB" and "ab" both match, so "AB-ab" becomes "x-x".
		assertEquals("x-x", AndroidHttpAccess.eregi_replace("ab", "x", "AB-ab"));
		assertEquals("cd", AndroidHttpAccess.eregi_replace("ab", "x", "cd"));
	}
}
