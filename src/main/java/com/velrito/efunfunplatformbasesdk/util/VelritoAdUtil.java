/*
 * Reports an activation to the platform server. It builds the game code, device id and channel
 * parameters on the calling thread, then posts them from a new thread. The server base and channel
 * come from the meta values com.velrito.server and com.velrito.channel, and the game code is the
 * one initPlatform set.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;

import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.trade.util.AndroidHttpAccess;
import com.velvato.game.sdks.GameSDKManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台自己的开数/激活上报
 */
public class VelritoAdUtil {
	private static VelritoAdUtil instance;

	public static VelritoAdUtil getInstance() {
		// Lazy singleton; creation is not synchronized.
		if (instance == null) {
			instance = new VelritoAdUtil();
		}
		return instance;
	}

	/** 后台线程 POST ad/activate：gameCode, deviceId, channel */
	public void sendAdRequest(Activity activity) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("gameCode", VelritoConstant.GAME_CODE);
		params.put("deviceId", VelritoLoginActivity.getDeviceId(activity));
		params.put("channel", GameSDKManager.getMetaValue(activity, "com.velrito.channel"));
		// The path is appended directly, so the server value must end with a slash.
		final String url = GameSDKManager.getMetaValue(activity, "com.velrito.server") + "ad/activate";
		new Thread() {
			@Override
			public void run() {
				// Each call starts a new thread, and the response is ignored.
				AndroidHttpAccess.httpPost(url, null, params);
			}
		}.start();
	}
}
