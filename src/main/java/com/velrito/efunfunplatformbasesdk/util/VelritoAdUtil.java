package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;

public class VelritoAdUtil {
	private static VelritoAdUtil instance;

	public static VelritoAdUtil getInstance() {
		if (instance == null) {
			instance = new VelritoAdUtil();
		}
		return instance;
	}

	public void sendAdRequest(Activity activity) {
	}
}
