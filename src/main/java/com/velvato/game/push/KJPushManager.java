/*
 * Starts and stops push handling through one shared instance returned by create(). startWork
 * stores the context in a static field, marks the manager running, and starts the pull service
 * with the device id and pull URL as extras. It then builds a broadcast filter and tells the Unity
 * side through SetCustomPushOpen. stopWork acts only after a startWork and clears the running
 * flag.
 */
package com.velvato.game.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.velvato.game.HaoyueUtils;

public class KJPushManager {
	private KJPushManager() {
	}

	/**
	 * Holder idiom: the instance is created when create() first touches this class.
	 */
	public static class KJPushManagerHolder {
		private static KJPushManager instance = new KJPushManager();
	}

	public static KJPushManager create() {
		return KJPushManagerHolder.instance;
	}

	public static Context cxt;
	private static boolean isRunning = false;
	static Class<?> receiverClazz;

	public void startWork(Context cxt, Class<? extends PushReceiver> clazz,
			String deviceId,String pullUrl) {
		HaoyueUtils.logUnity("startWork:" + (cxt == null));

		// Must be set before startPullService, which reads this static context.
		KJPushManager.cxt = cxt;
		isRunning = true;
		receiverClazz = clazz;
		startPullService(deviceId,pullUrl);
		startReceiver();
		
		HaoyueUtils.sendU3dMessage("SetCustomPushOpen", null);
	}

	public void stopWork() {
		if (isRunning) {
			isRunning = false;
			stopReceiver();
		}
	}

	private void startPullService(String deviceId,String pullUrl) {
		try {
			
			// The intent names this app, as Android 5+ refuses implicit service intents. Any failure
			// to start the service is silently ignored.
			Intent service = new Intent(KJPushConfig.ACTION_PULL_SERVICE);
			service.setPackage(cxt.getPackageName());
			service.putExtra(KJPushConfig.ANDROID_DEVICE_ID, deviceId);
			service.putExtra(KJPushConfig.PULL_DATA_URL, pullUrl);
			cxt.startService(service);
		} catch (Exception e) {

		}
	}

	// 只构建过滤器，并不注册接收器
	private void startReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		} catch (Exception e) {

		}
	}

	private void stopReceiver() {
	}

}
