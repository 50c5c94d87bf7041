/*
 * Inflates two recovery pages: one for an official account and one for a trial account. Their
 * buttons are wired to actions that the owning activity supplies later. The official submit sends
 * the name and email to the forget-password action, and the trial button sends this device's id to
 * the trial find-back action; both show the activity's loading dialog first. The activity places
 * the returned views itself and must set both actions before the first click.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;

/**
 * 找回账号的两页：官方账号（账号 + 邮箱，发重置邮件）和试玩账号（按本设备找回）
 */
public class VelritoFindBackBody {
	private View official, tryPlay;
	private VelritoFindBackAccountActivity activity;
	private EditText nameInput, emailInput;
	private Button submit, tryPlayButton;
	private VelritoForgetPassAction officialAction;
	private VelritoTryPlayFindbackAction tryPlayAction;

	public VelritoFindBackBody(VelritoFindBackAccountActivity activity) {
		this.activity = activity;
		// Inflated with a null parent, so the pages are not attached until the activity adds them.
		official = View.inflate(activity, activity.getVelritoResId("velrito_findback_official", "layout"), null);
		tryPlay = View.inflate(activity, activity.getVelritoResId("velrito_findback_tryplay", "layout"), null);
		nameInput = (EditText) official.findViewById(activity.getVelritoResId("eff_findback_name_input", "id"));
		emailInput = (EditText) official.findViewById(activity.getVelritoResId("eff_findback_email_input", "id"));
		submit = (Button) official.findViewById(activity.getVelritoResId("eff_findback_submit", "id"));
		tryPlayButton = (Button) tryPlay.findViewById(activity.getVelritoResId("eff_findback_tryplay_button", "id"));
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// officialAction is read at click time, so it only needs to be set before the
				// first click.
				VelritoFindBackBody.this.activity.showLoading();
				officialAction.forgetPassword(nameInput.getText().toString(), emailInput.getText().toString());
			}
		});
		tryPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VelritoFindBackBody.this.activity.showLoading();
				// Sends the same device id that trial login uses, so find-back looks for the
				// account tied to this device.
				tryPlayAction.findBack(VelritoLoginActivity.getDeviceId(VelritoFindBackBody.this.activity));
			}
		});
	}

	public View getOfficial() {
		return official;
	}

	public View getTryPlay() {
		return tryPlay;
	}

	public void setOfficialAction(VelritoForgetPassAction action) {
		officialAction = action;
	}

	public void setTryPlayAction(VelritoTryPlayFindbackAction action) {
		tryPlayAction = action;
	}

	/** 重置邮件已发出，不再重复提交 */
	public void holdSubmit() {
		// Only the official submit button is disabled; nothing in this class enables it again.
		submit.setEnabled(false);
	}

	/** true 排官方页，false 排试玩页 */
	public void setVertical(boolean official) {
		// Only the button of the chosen page is resized, and the width fraction is handed to the
		// activity's su.
		activity.su.setViewLayoutWidth(official ? submit : tryPlayButton, 0.8888889f);
	}

	public void setLandScape(boolean official) {
		// Landscape uses a different fraction for the same choice of button.
		activity.su.setViewLayoutWidth(official ? submit : tryPlayButton, 0.7984375f);
	}
}
