/*
 * Turns server-side push items into local notifications each time onPullData runs. Due items are
 * first shown from a static queue, then doPullData fetches more, at most once per PULL_INTERVAL,
 * by posting the device id to the stored pull URL. The async response fills the queue through
 * AddPushItem and sorts it, and notifyIcon takes from the head. The queue methods lock on the
 * class because the response callback can run on another thread, while notify and pull times live
 * in the "data" SharedPreferences file.
 */
package com.velvato.game.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.velvato.game.ResUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiver extends PushReceiver {

	/**
	 * Supplies notification ids; a random id per notification keeps each one from replacing the
	 * previous one.
	 */
	private final static Random random = new Random(System.currentTimeMillis());
	/**
	 * Null until the first doPullData that finds a device id, hence the null check in onPullData.
	 */
	private static List<PushItem> pushItems = null;

	@Override
	public void onPullData(Context cxt, Intent intent) {

		HaoyueUtils.logUnity("onPullData:");

		if (pushItems != null) {

			// At most 10 items per call; the loop stops as soon as notifyIcon finds the queue
			// empty or the head not yet due.
			for (int i = 0; i < 10; i++) {
				if (!notifyIcon(cxt)) {
					break;
				}
			}
		}

		doPullData(cxt);
	}

	@Override
	public void onScreenOff(Context cxt, Intent intent) {

	}

	@Override
	public void onScreenOn(Context cxt, Intent intent) {

	}

	@Override
	public void onNetworkStateChange(Context cxt, Intent intent) {

	}

	/**
	 * Handles only the head item. Returns true when the head was due and removed, whether shown or
	 * skipped, so the caller may try the next; false on an empty queue or a future head.
	 */
	private static synchronized boolean notifyIcon(Context cxt) {

		if (pushItems.size() == 0) {
			return false;
		}

		PushItem item = pushItems.get(0);

		long nowTime = System.currentTimeMillis();

		if (nowTime >= item.time) {

			SharedPreferences sp = cxt.getSharedPreferences("data",
					Context.MODE_PRIVATE);

			long lastNotifyTime = sp.getLong(KJPushConfig.LAST_NOTIFY_TIME, 0);

			pushItems.remove(0);

			// Only items newer than the last shown time are posted; others are just dropped. For
			// example, with a stored 5,000, an item at 5,000 is removed silently and one at 6,000
			// is shown and stored.
			if (item.time > lastNotifyTime) {
				NotificationManager mNotificationManager = (NotificationManager) cxt
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				notificationIntent.setClass(cxt, GameActivity.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// 当用户点击了Notification后的响应PendingIntent
				PendingIntent contextIntent = PendingIntent.getActivity(cxt, 0,
						notificationIntent, 0);

				Notification notify = null;

				Notification.Builder builder = new Notification.Builder(cxt);

				builder.setContentIntent(contextIntent)
						// 该通知要启动的Intent
						.setSmallIcon(ResUtils.getDrawableResIDByName(cxt,"app_icon"))// 设置顶部状态栏的小图标
						.setWhen(item.time)// 设置该通知发生的时间
						.setTicker(item.title)// 设置当显示在状态栏中时，它显示的文字内容
						.setAutoCancel(true)
						// 在通知被点击后，自动消失
						.setContentTitle(item.title)
						// 设置下拉列表中该通知的标题栏
						.setContentText(item.content); // 设置下拉列表中该通知的文字信息

				// Below HONEYCOMB notify stays null and nothing is posted, yet the item's time is
				// still stored below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notify = builder.build();
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					notify = builder.getNotification();
				}

				if (notify != null) {
					mNotificationManager.notify(random.nextInt(), notify);// 把通知放入系统管理器中
				}
				
				HaoyueUtils.logUnity("notify:"+item.Id+","+lastNotifyTime);

				// 上次消息提示的时间
				SharedPreferences.Editor et = sp.edit();

				et.putLong(KJPushConfig.LAST_NOTIFY_TIME, item.time);

				et.commit();
			}

			return true;
		}

		return false;
	}

	/**
	 * Skips an item whose Id matches one already queued, so repeated pulls returning the same
	 * items don't duplicate them.
	 */
	private static synchronized void AddPushItem(PushItem item) {
		for (int i = 0; i < pushItems.size(); i++) {
			if (pushItems.get(i).Id == item.Id) {
				return;
			}
		}

		pushItems.add(item);
	}

	/**
	 * Once the file yields an id, it is cached in preferences so later calls skip the file.
	 */
	private String getDeviceId(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("data",
				Context.MODE_PRIVATE);

		String deviceId = sp.getString(KJPushConfig.ANDROID_DEVICE_ID, "");
		// Falls back to a file on external storage. A missing file reads as null, which is
		// logged as "null" and returned as "".
		if (deviceId.isEmpty()) {
			String lastDeviceFileName = "deviveid";

			lastDeviceFileName = HaoyueUtils.getSDPath() + "/"
					+ lastDeviceFileName;
			deviceId = HaoyueUtils.readStringFromFile(lastDeviceFileName);
			HaoyueUtils.logUnity("deviceId file:" + deviceId);

			if (deviceId != null && !deviceId.isEmpty()) {
				SharedPreferences.Editor et = sp.edit();

				et.putString(KJPushConfig.ANDROID_DEVICE_ID, deviceId);

				et.commit();
			}
		}

		return deviceId == null ? "" : deviceId;
	}
	
	private void doPullData(Context cxt)
	{
		SharedPreferences sp = cxt.getSharedPreferences("data",
				Context.MODE_PRIVATE);

		long lastPullTime = sp.getLong(KJPushConfig.LAST_PULL_TIME, 0);
		
		long nowTime = System.currentTimeMillis();
		// Throttles pulls to one per PULL_INTERVAL. For example, with a last pull at 1,000,000 ms
		// the next allowed pull is at 1,600,000 ms.
		if( nowTime >= lastPullTime + KJPushConfig.PULL_INTERVAL )
		{
			//得到设备id
			String deviceId = sp.getString(KJPushConfig.ANDROID_DEVICE_ID, "");
			HaoyueUtils.logUnity("deviceId:"+deviceId);
			
			String pullUrl = sp.getString(KJPushConfig.PULL_DATA_URL, "");
			HaoyueUtils.logUnity("pullUrl:"+pullUrl);

			if( deviceId != null && !deviceId.isEmpty() )
			{
				
				// Created here so the queue exists before the callback adds to it.
				if( pushItems == null )
				{
					pushItems = new ArrayList<PushItem>();
				}
				
				//最后检查时间
				
				SharedPreferences.Editor et = sp.edit();
				
				// Saved before the request so calls within the interval don't start another
				// request while this one is in flight.
				et.putLong(KJPushConfig.LAST_PULL_TIME, nowTime);
				
				et.commit();
				
				// The device id travels as form field imei.
				RequestBody requestBody = new FormEncodingBuilder().add("imei", deviceId).build();
				
				ApiHttpClient.asyncPostRequest(pullUrl, requestBody, new Callback(){

					@Override
					public void onFailure(Request request, IOException e) {
						HaoyueUtils.logUnity("onFailure:");
						e.printStackTrace();
						SharedPreferences.Editor et = sp.edit();
						
						// Resetting to 0 makes the next doPullData pass the interval check at
						// once, so a failed pull is retried on the next call.
						et.putLong(KJPushConfig.LAST_PULL_TIME, 0);
						
						et.commit();
					}

					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONArray jsonArray = new JSONArray(response.body().string());
						
							final int iSize = jsonArray.length();
							HaoyueUtils.logUnity("getsucc:" + String.valueOf(iSize));
							for (int i = 0; i < iSize; ++i) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								
								PushItem item = new PushItem();
								
								// Values are read through toString, so numbers or numeric strings
								// both parse; a missing key or non-numeric value throws into the
								// catch below.
								item.Id = Long.parseLong(jsonObj.get("id").toString());
								
								item.title = jsonObj.get("title").toString();
								
								item.content = jsonObj.get("content").toString();
								
								// startTime arrives in seconds and is scaled to match
								// System.currentTimeMillis(); for example 1,700,000,000 becomes
								// 1,700,000,000,000.
								item.time = Long.parseLong(jsonObj.get("startTime").toString()) * 1000;
								
								AddPushItem(item);
							}
							
							// Sorting keeps the earliest item at index 0, which notifyIcon relies
							// on. It runs on the callback thread while ticks may read the list, so
							// it takes the same lock as notifyIcon and AddPushItem.
							synchronized (MyReceiver.class) {
								Collections.sort(pushItems);
							}
						} catch (Exception e) {
							HaoyueUtils.logUnity("push_exp1:" + e.toString());
							e.printStackTrace();
						}
					}});
			}
		}
	}

	/**
	 * Joins the lines of push.txt on external storage without line breaks. Returns "" when the
	 * file is absent, when reading fails or when storage isn't mounted, showing a toast in the
	 * last two cases.
	 */
	private String readFromFile(Context cxt) {
		String content = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			String foldername = Environment.getExternalStorageDirectory()
					.getPath();

			File targetFile = new File(foldername + "/" + "push.txt");

			try {
				if (targetFile.exists()) {
					InputStream instream = new BufferedInputStream(
							new FileInputStream(targetFile));

					BufferedReader br = new BufferedReader(
							new InputStreamReader(instream, "UTF-8"));

					String data;
					while ((data = br.readLine()) != null) {
						content += data;
					}

					br.close();
					instream.close();
				}
			} catch (Exception e) {
				Toast.makeText(cxt, e.toString(), Toast.LENGTH_LONG).show();
				content = "";
			}
		} else {
			Toast.makeText(cxt, "未发现SD卡！", Toast.LENGTH_LONG).show();
		}

		return content;
	}
}
