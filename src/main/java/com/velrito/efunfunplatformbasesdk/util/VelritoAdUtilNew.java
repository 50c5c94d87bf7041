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
	}
}
