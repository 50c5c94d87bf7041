/*
 * Builds six SDK activities directly from hand-made intents holding the extras each one reads.
 * After setup, it checks by reflection that every field the activity declares with ViewInject or
 * ActionInject has been filled. The user and server come from fixed JSON through the same toDto
 * used on server replies, so the screens receive parcelable DTOs as they would from their callers.
 * The server is started first so any request a screen sends while opening gets a reply.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ViewInject;
import com.velvato.game.VelritoTestSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each first-commit screen comes up with its callers' extras, its layout, views and actions injected. */
@RunWith(RobolectricTestRunner.class)
public class VelritoScreensTest {

	@Test
	public void everyScreenInflatesWithItsInjectedViews() throws Exception {
		VelritoTestSupport.startServer();
		VelritoUser user = VelritoBaseAction.toDto(new JSONObject(
				"{\"loginId\":\"10001\",\"name\":\"alice\",\"state\":\"0\",\"sessionid\":\"s\",\"value\":\"v\"}"), VelritoUser.class);
		VelritoServerInfo server = VelritoBaseAction.toDto(new JSONObject(
				"{\"serverid\":\"1\",\"name\":\"Server 1\",\"address\":\"127.0.0.1\",\"port\":9001,\"status\":\"1\"}"), VelritoServerInfo.class);

		// An empty permission list; VelritoStartTest shows this extra adds permissions to those
		// the version screen requests.
		Intent version = new Intent().putStringArrayListExtra("permissions", new ArrayList<String>());
		Intent regist = new Intent().putExtra("logintype", "switchaccount");
		Intent cs = new Intent().putExtra("userinfo", user);
		Intent pay = new Intent().putExtra("userinfo", user).putExtra("serverinfo", server)
				.putExtra("role", "Hero").putExtra("rid", "r1");
		// The store screen takes ids and names as separate strings rather than the DTOs.
		Intent gp = new Intent().putExtra("uid", "10001").putExtra("sv", "1").putExtra("gameCode", "dpen")
				.putExtra("serverName", "Server 1").putExtra("roleName", "Hero").putExtra("rid", "r1");

		assertInjected(Robolectric.buildActivity(VelritoAdAndVersionActivity.class, version).setup().get());
		assertInjected(Robolectric.buildActivity(VelritoRegistActivity.class, regist).setup().get());
		assertInjected(Robolectric.buildActivity(VelritoFindBackAccountActivity.class, new Intent()).setup().get());
		assertInjected(Robolectric.buildActivity(VelritoCsCaseActivity.class, cs).setup().get());
		assertInjected(Robolectric.buildActivity(VelritoPayIndexActivty.class, pay).setup().get());
		assertInjected(Robolectric.buildActivity(VelritoGooglePayActivity.class, gp).setup().get());
	}

	/**
	 * getDeclaredFields covers only the activity's own class, so injected fields inherited from a
	 * superclass are not checked. A failure message names the class and the field.
	 */
	private static void assertInjected(Activity screen) throws Exception {
		for (Field field : screen.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(ViewInject.class) || field.isAnnotationPresent(ActionInject.class)) {
				// Needed because injected fields may be private.
				field.setAccessible(true);
				assertNotNull(screen.getClass().getSimpleName() + "." + field.getName(), field.get(screen));
			}
		}
	}
}
