package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

public class VelritoAdUtilNew {
	private static VelritoAdUtilNew instance;

	public static VelritoAdUtilNew getInstance() {
		if (instance == null) {
			instance = new VelritoAdUtilNew();
		}
		return instance;
	}

	public void doVelritoRegistActivityRegistration(Context context, String value) {
		// 广告追踪的注册事件，追踪 SDK 没有对应接口，只记日志
		VelritoLog.i("VelritoAdUtilNew", "registration " + value);
	}
}
