/*
 * Each start copies the two intent extras into the "data" preferences and then sets a repeating
 * broadcast alarm. The alarm sends the pull action to KJPushManager.receiverClazz. Because the
 * request code is the same and FLAG_UPDATE_CURRENT is used, the same PendingIntent is reused, so a
 * repeated start replaces the alarm instead of adding another. START_STICKY lets the system
 * restart the service with a null intent, which skips the preference write but still sets the
 * alarm again.
 */
package com.velvato.game.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Keeps the device id and pull url in the "data" preferences and sets the alarm that makes the
 * receiver pull every TICK_TIME.
 */
public class PullService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			SharedPreferences.Editor et = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			et.putString(KJPushConfig.ANDROID_DEVICE_ID, intent.getStringExtra(KJPushConfig.ANDROID_DEVICE_ID));
			et.putString(KJPushConfig.PULL_DATA_URL, intent.getStringExtra(KJPushConfig.PULL_DATA_URL));
			et.commit();
		}
		Intent alarm = new Intent(this, KJPushManager.receiverClazz);
		alarm.setAction(KJPushConfig.ACTION_PULL_ALARM);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + KJPushConfig.TICK_TIME,
				KJPushConfig.TICK_TIME, pi);
		return START_STICKY;
	}
}
