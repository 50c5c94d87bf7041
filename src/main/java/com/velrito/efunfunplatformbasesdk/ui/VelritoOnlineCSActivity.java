/*
 * Lets a user send a new customer-service question. The user comes from the intent's userinfo, the
 * trimmed text goes to askQuestion as both text arguments, and the reply's message is always
 * shown. A reply code of 4900 reopens the case list with the same user and closes this screen. On
 * failure it tells a missing network apart from other errors.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsCaseAtion;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 在线客服：提一个新问题，发送成功后回到问题列表
 */
@ContentViewInject(name = "velrito_online_cs")
public class VelritoOnlineCSActivity extends VelritoBaseView {

	@ActionInject
	private VelritoCsCaseAtion action;

	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;

	@ViewInject(name = "eff_cs_question_input")
	private EditText eff_cs_question_input;// 问题输入

	@ViewInject(name = "eff_cs_submit", onClick = "onClick")
	private Button eff_cs_submit;// 发送按钮

	private VelritoUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getIntent().getParcelableExtra("userinfo");
	}

	public void onClick(View v) {
		if (v == eff_back) {
			finish();
		} else if (v == eff_cs_submit) {
			String text = eff_cs_question_input.getText().toString().trim();
			// Because the text is trimmed, input made only of whitespace is rejected before any
			// request is sent.
			if (text.length() == 0) {
				showToast(getResString("eff_cs_question_empty"));
				return;
			}
			showLoading();
			action.askQuestion(user, text, text);
		}
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		showToast((String) form.getData().get("message"));
		// Only code 4900 counts as sent; any other code leaves this screen open with the message
		// shown.
		if ((Integer) form.getData().get("code") == 4900) {
			// 发送成功，回到问题列表
			Intent intent = new Intent(this, VelritoCsCaseActivity.class);
			intent.putExtra("userinfo", user);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		// The network is checked after a failure, so a missing connection gets the dedicated
		// dialog instead of the generic toast.
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
		} else {
			showToast(getResString("velrito_network_fail"));
		}
	}
}
