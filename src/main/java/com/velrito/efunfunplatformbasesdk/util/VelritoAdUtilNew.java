/*
 * Singleton that sends the AppsFlyer completed-registration event, with the registration method
 * supplied by the caller as the event value.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class VelritoAdUtilNew {
	private static VelritoAdUtilNew instance;

	public static VelritoAdUtilNew getInstance() {
		if (instance == null) {
			instance = new VelritoAdUtilNew();
		}
		return instance;
	}

	public void doVelritoRegistActivityRegistration(Context context, String value) {
		// 广告追踪的注册事件
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_registration_method", value);
		// Uses AppsFlyer's standard event and parameter names for a completed registration.
		AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValues);
	}
}
