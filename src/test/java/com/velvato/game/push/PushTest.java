/*
 * Tests the polling push path. StartPush through the SDK bridge starts PullService, which saves
 * the device id and pull URL in the "data" preferences and schedules a repeating alarm aimed at
 * MyReceiver. Alarm ticks pull messages from the server into MyReceiver's static pushItems list,
 * subject to a throttle kept in LAST_PULL_TIME. A later tick shows a notification for each message
 * whose time has come. setUp clears the preferences and that list, then queues two messages for
 * dev-1, so tests can count pulls, queued items and shown notifications from a known state.
 */
package com.velvato.game.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.velrito.server.VelritoPlatformServer;
import com.velvato.game.GameActivity;
import com.velvato.game.VelritoTestSupport;
import com.velvato.game.sdks.GameSDKManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String URL = VelritoPlatformServer.URL + "push/pull";
	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		VelritoTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("data", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		// pushItems is static and would otherwise carry items between tests; null stands for "not
		// pulled yet".
		items().set(null, null);
		// Push times are in seconds: now - 60 is already due, now + 3600 is not.
		long now = System.currentTimeMillis() / 1000;
		VelritoPlatformServer.addPush("dev-1", 1, "Due", "Now", now - 60);
		VelritoPlatformServer.addPush("dev-1", 2, "Later", "Soon", now + 3600);
	}

	private static Field items() throws Exception {
		Field f = MyReceiver.class.getDeclaredField("pushItems");
		f.setAccessible(true);
		return f;
	}

	/**
	 * Returns -1 while the list is null, so waitPulled cannot mistake "never pulled" for an empty
	 * pull.
	 */
	private int queued() throws Exception {
		List<?> l = (List<?>) items().get(null);
		return l == null ? -1 : l.size();
	}

	private void waitPulled(final int pulls, final int size) {
		VelritoTestSupport.waitFor(() -> VelritoPlatformServer.pushPulls() == pulls && queued() == size);
	}

	private void alarm() {
		// Simulates an alarm tick by calling onReceive directly with the pull alarm action.
		new MyReceiver().onReceive(app, new Intent(KJPushConfig.ACTION_PULL_ALARM));
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void startPushPullsThenNotifiesDueMessage() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		GameSDKManager.extFunc("StartPush", "{\"deviceId\":\"dev-1\",\"pullDataUrl\":\"" + URL + "\"}");
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(KJPushConfig.ACTION_PULL_SERVICE, service.getAction());
		assertEquals(app.getPackageName(), service.getPackage());
		// Robolectric only records the start intent, so the service is created and started by
		// hand.
		Robolectric.buildService(PullService.class, service).create().startCommand(0, 1);
		assertEquals("dev-1", sp.getString(KJPushConfig.ANDROID_DEVICE_ID, ""));
		assertEquals(URL, sp.getString(KJPushConfig.PULL_DATA_URL, ""));
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The pull alarm repeats every 20000 ms, that is 20 s.
		assertEquals(20000, alarm.getIntervalMs());
		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(KJPushConfig.ACTION_PULL_ALARM, tick.getAction());
		assertEquals(MyReceiver.class.getName(), tick.getComponent().getClassName());

		// The first tick pulls both messages (one pull, two queued) but shows nothing yet.
		alarm.operation.send();
		waitPulled(1, 2);
		assertEquals(0, shown().size());

		// The next tick shows the due message and removes it from the queue, leaving only the
		// later one.
		alarm.operation.send();
		VelritoTestSupport.waitFor(() -> shown().size() == 1);
		Notification n = shown().get(0);
		assertEquals("Due", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, queued());
	}

	@Test
	public void throttleShownOnceAndRetryAfterFailure() throws Exception {
		// The preferences are written directly instead of going through StartPush.
		sp.edit().putString(KJPushConfig.ANDROID_DEVICE_ID, "dev-1").putString(KJPushConfig.PULL_DATA_URL, URL).commit();
		alarm();
		waitPulled(1, 2);
		// A second tick inside the throttle window does not pull, but it still shows the due
		// message.
		alarm();
		// 十分钟内不再拉取
		assertEquals(1, VelritoPlatformServer.pushPulls());
		assertEquals(1, shown().size());

		// 已显示的消息再次拉到也不再提示
		sp.edit().putLong(KJPushConfig.LAST_PULL_TIME, 0).commit();
		alarm();
		waitPulled(2, 2);
		alarm();
		assertEquals(1, shown().size());
		assertEquals(1, queued());

		// 拉取失败后下次闹钟重试
		sp.edit().putLong(KJPushConfig.LAST_PULL_TIME, 0).putString(KJPushConfig.PULL_DATA_URL, "http://127.0.0.1:1/push/pull").commit();
		alarm();
		// The time stays 0 after the failed pull, so the throttle does not hold back the next
		// tick, which pulls again.
		VelritoTestSupport.waitFor(() -> sp.getLong(KJPushConfig.LAST_PULL_TIME, -1) == 0);
		sp.edit().putString(KJPushConfig.PULL_DATA_URL, URL).commit();
		alarm();
		waitPulled(3, 2);
	}
}
