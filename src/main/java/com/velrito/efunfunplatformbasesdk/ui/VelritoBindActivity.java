/*
 * Binds a trial account to a username and password. The button handler sends the trial user's
 * login id from the intent together with the typed credentials, and requestSuccess handles the
 * reply. On code 1000 it saves the returned user through the platform, notifies the bind listener,
 * restarts payment when the bind came from payment, and closes. Any other code only shows the
 * server's message.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 试玩账号绑定：输入账号和密码，绑定后保存为登录账号；从支付来的回到支付
 */
@ContentViewInject(name = "velrito_bind_layout")
public class VelritoBindActivity extends VelritoBaseView {

	@ActionInject
	private VelritoLoginAction action;

	@ViewInject(name = "eff_bind_username_input")
	private EditText eff_bind_username_input;
	@ViewInject(name = "eff_bind_password_input")
	private EditText eff_bind_password_input;
	@ViewInject(name = "eff_bind_button", onClick = "velritoBind")
	private Button eff_bind_button;

	private void velritoBind(View v) {
		// The intent must carry a userinfo parcelable, because getLoginId is called on it
		// directly.
		VelritoUser user = getIntent().getParcelableExtra("userinfo");
		showLoading();
		action.bind(user.getLoginId(), eff_bind_username_input.getText().toString(),
				eff_bind_password_input.getText().toString());
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// The code is compared with the Integer 1000 through equals, so a code of any other type,
		// or a missing code, counts as failure.
		if (!Integer.valueOf(1000).equals(form.getData().get("code"))) {
			showToast(String.valueOf(form.getData().get("message")));
			return;
		}
		// 绑定成功
		VelritoUser user = (VelritoUser) form.getData().get("userinfo");
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		platform.saveBindUser(this, user);
		platform.getBindListener().onBindResult(user);
		// Payment resumes with the role, role id and server extras that velritoBindGuestUser put
		// in, and it passes on the bind and pay listeners already stored in the platform.
		if ("pay_bind_type".equals(getIntent().getStringExtra("bind_type"))) {
			platform.velritoPay(this, user, (VelritoServerInfo) getIntent().getParcelableExtra("serverinfo"),
					getIntent().getStringExtra("role"), getIntent().getStringExtra("rid"), platform.getBindListener(),
					platform.getPayListener());
		}
		// Reached on every successful bind, after any payment screen has been started.
		finish();
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
