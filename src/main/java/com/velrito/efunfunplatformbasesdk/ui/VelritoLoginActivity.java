/*
 * Login screen that offers password login, trial login, registration and account recovery. It
 * registers with the platform so that saveLoginInfo can close it, and it prefills the username
 * when recovery passes one back. When the game started the login and an account is saved, it logs
 * in from storage at once, without user input. Replies with code 1000 pass the user to
 * saveLoginInfo, with the trial flag taken from the request type; other codes show the server's
 * message.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.UUID;

/**
 * 登录界面：账号密码登录、试玩登录，进入注册和找回账号
 */
@ContentViewInject(name = "velrito_login_layout")
public class VelritoLoginActivity extends VelritoBaseView {

	@ActionInject
	private VelritoLoginAction action;

	@ViewInject(name = "eff_login_username_input")
	private EditText eff_login_username_input;
	@ViewInject(name = "eff_login_password_input")
	private EditText eff_login_password_input;
	@ViewInject(name = "eff_login_button", onClick = "onClick")
	private Button eff_login_button;// 登录
	@ViewInject(name = "eff_tryplay_button", onClick = "onClick")
	private Button eff_tryplay_button;// 试玩
	@ViewInject(name = "eff_regist_button", onClick = "onClick")
	private Button eff_regist_button;// 注册
	@ViewInject(name = "eff_findback_button", onClick = "onClick")
	private Button eff_findback_button;// 找回账号

	private String loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering lets the platform finish this screen together with the rest of the login
		// flow.
		VelritoBasePlatform.getInstance().addLoginScreen(this);
		loginType = getIntent().getStringExtra("logintype");
		String name = getIntent().getStringExtra("findback_name");
		if (name != null) {
			eff_login_username_input.setText(name);
		}
		// 游戏发起的登录且有已保存的账号时直接登录
		VelritoUser user = VelritoBasePlatform.getInstance().getLoginUser(this);
		// LOGIN_TYPE_FLAG is set by velritoLogin. The user counts as a guest only when isGuest
		// returns exactly "YES".
		if (VelritoBasePlatform.LOGIN_TYPE_FLAG && user != null) {
			VelritoBasePlatform.getInstance().saveLoginInfo(this, user, "YES".equals(VelritoSDKUtil.isGuest(this)), loginType);
		}
	}

	public void onClick(View v) {
		// Register and find-back open their screens without a network check. The two login buttons
		// are reached only when checkNetworkState passes; otherwise the no-network dialog is
		// shown.
		if (v == eff_regist_button) {
			startActivity(new Intent(this, VelritoRegistActivity.class).putExtra("logintype", loginType));
		} else if (v == eff_findback_button) {
			startActivity(new Intent(this, VelritoFindBackAccountActivity.class));
		} else if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
		} else if (v == eff_login_button) {
			showLoading();
			action.login(eff_login_username_input.getText().toString(), eff_login_password_input.getText().toString());
		} else if (v == eff_tryplay_button) {
			showLoading();
			action.tryPlay(getDeviceId(this));
		}
	}

	/** 设备标识，取不到 ANDROID_ID 时用本次安装生成的标识 */
	public static String getDeviceId(Context context) {
		// ANDROID_ID is used when present; the stored or newly generated fallback is read only
		// when it is null or empty.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences prefs = context.getSharedPreferences(VelritoBasePlatform.PREFS, Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(id)) {
			// The first UUID is generated only when nothing is stored, and it is written back, so
			// later calls return the same id for this install.
			id = prefs.getString("device_id", UUID.randomUUID().toString());
			prefs.edit().putString("device_id", id).apply();
		}
		return id;
	}

	@Override
	public void requestSuccess(Form form) {
		// 1 账号登录，3 试玩登录
		disLoading();
		// The code is compared as text, so both an Integer and a String 1000 count as success.
		if ("1000".equals(String.valueOf(form.getData().get("code")))) {
			// Only request type 3 (trial) sets the guest flag; type 1 saves a full account.
			VelritoBasePlatform.getInstance().saveLoginInfo(this, (VelritoUser) form.getData().get("userinfo"),
					form.getRequestType() == 3, loginType);
		} else {
			showToast(String.valueOf(form.getData().get("message")));
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
