package com.velrito.efunfunplatformbasesdk.permission;

import android.app.Activity;

public class VelritoTips {

	public interface DoubleListener {
		public void onOk();

		public void onCancel();
	}

	public VelritoTips(Activity activity) {
	}

	public VelritoTips setTitle(String title) {
		return this;
	}

	public VelritoTips setMessage(String message) {
		return this;
	}

	public VelritoTips setOnDoubleListener(String cancel, String ok, DoubleListener listener) {
		return this;
	}

	public void show() {
	}
}
