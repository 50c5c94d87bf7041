/*
 * Builds a dialog through chained setters: set the title and message, attach both buttons with
 * setOnDoubleListener, then call show. Each button forwards its click to one method of the
 * DoubleListener.
 */
package com.velrito.efunfunplatformbasesdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 权限提示框：标题、内容，取消与确定两个按钮，不可点外面取消
 */
public class VelritoTips {

	public interface DoubleListener {
		public void onOk();

		public void onCancel();
	}

	private AlertDialog.Builder builder;

	public VelritoTips(Activity activity) {
		// With setCancelable(false), the back key and outside taps cannot dismiss the dialog, so
		// the user must press one of the two buttons.
		builder = new AlertDialog.Builder(activity).setCancelable(false);
	}

	public VelritoTips setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public VelritoTips setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	/**
	 * The listener is only called when a button is clicked, so it must stay valid until the dialog
	 * is answered.
	 */
	public VelritoTips setOnDoubleListener(String cancel, String ok, final DoubleListener listener) {
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		}).setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOk();
			}
		});
		return this;
	}

	public void show() {
		// A new dialog is created on every call, so calling show twice shows two dialogs.
		builder.create().show();
	}
}
