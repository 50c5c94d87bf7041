/*
 * Runs the account registration screen: it reads the username, password and confirmation fields,
 * checks them in order, and only then shows a loading view and hands the username and password to
 * the injected action. The outcome comes back through requestSuccess or requestFail. On success
 * the returned user is saved together with the login type taken from the starting intent.
 * setVertical and setLandScape size, place and set the text size of every view as fractions of the
 * screen.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;

@ContentViewInject(name = "velrito_regist_layout")
public class VelritoRegistActivity extends VelritoBaseView implements View.OnClickListener {

	@ActionInject
	private VelritoRegAction action;

	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;

	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_reg_username_input")
	private EditText eff_reg_username_input;// 注册界面账号输入
	@ViewInject(name = "eff_reg_password_input")
	private EditText eff_reg_password_input;// 注册界面密码输入
	@ViewInject(name = "eff_reg_confirm_password_input")
	private EditText eff_reg_confirm_password_input;// 注册界面确认密码输入
	@ViewInject(name = "eff_reg_email_input")
	private EditText eff_reg_email_input;// 注册界面邮箱选填

	@ViewInject(name = "eff_reg_username_layout")
	private RelativeLayout eff_reg_username_layout;
	@ViewInject(name = "eff_reg_password_layout")
	private RelativeLayout eff_reg_password_layout;
	@ViewInject(name = "eff_reg_confirm_password_layout")
	private RelativeLayout eff_reg_confirm_password_layout;
	@ViewInject(name = "eff_reg_email_layout")
	private RelativeLayout eff_reg_email_layout;
	@ViewInject(name = "eff_login_button")
	private Button eff_login_button;// 注册按钮
	@ViewInject(name = "eff_back")
	private Button eff_back;

	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_regist_text")
	private TextView eff_regist_text;

	/**
	 * Read once in onCreate, so it is null when the starting intent has no "logintype" extra;
	 * passed unchanged to saveLoginInfo after a successful registration.
	 */
	private String loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginType = getIntent().getStringExtra("logintype");
	}

	@Override
	public void init() {
		super.init();

		// 注册按钮与返回按钮事件
		eff_login_button.setOnClickListener(this);
		eff_back.setOnClickListener(this);

		// 设置键盘输入法完成键显示的文字
		eff_reg_email_input.setImeOptions(EditorInfo.IME_ACTION_GO);
		// The Go key on the email field, the last input, submits the form just as the register
		// button does.
		eff_reg_email_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							velritoRegist();
						}
						// Returning false leaves the key event to default handling even after
						// submitting.
						return false;
					}
				});
	}

	@Override
	public void requestSuccess(Form form) {
		switch (form.getRequestType()) {
		// Request type 2 is the register request sent by velritoRegist. Any other type is ignored.
		case 2:// 注册请求
			Map<String, Object> data = form.getData();
			// The response map must hold an Integer under "code": unboxing a missing value throws
			// NullPointerException. 1000 is the only value treated as success.
			int code = (Integer) data.get("code");
			if (1000 == code) {
				// 注册成功
				VelritoBasePlatform.getInstance().saveLoginInfo(this, (VelritoUser) data.get("userinfo"), false,loginType);
				VelritoAdUtilNew.getInstance().doVelritoRegistActivityRegistration(getApplicationContext(), "");
			} else {
				// 注册失败
				showToast(data.get("message").toString());
				// Hiding the loading view lets the user correct the form and submit again.
				disLoading();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void requestFail(Form form) {
		// The loading view is hidden first. With no network the same alert as velritoRegist's
		// pre-check is shown; otherwise a generic network-failure toast.
		disLoading();
		if (!VelritoSDKUtil.checkNetworkState(this))
			showAlertDialog();
		else
			showToast(getResString("velrito_network_fail"));
	}

	// 竖屏设置
	public void setVertical() {

		super.setVertical();

		// Text size in pixels, 1/24 of the screen width: 0.041666668 × 720 = 30 px on a
		// 720-pixel-wide screen.
		float tt = 0.041666668f * su.getScreenWidth();
        // setBackground needs API 16 (JELLY_BEAN); older devices use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
        } else {
            eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
        }
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutParams(eff_reg_username_layout, 0.8888889f, 0.0625f);
		su.setViewLayoutParams(eff_reg_password_layout, 0.8888889f, 0.0625f);
		su.setViewLayoutParams(eff_reg_confirm_password_layout, 0.8888889f,
				0.0625f);
		su.setViewLayoutParams(eff_reg_email_layout, 0.8888889f, 0.0625f);
		su.setViewLayoutParams(eff_login_button, 0.8888889f, 0.0625f);

		// 对齐方式: 1 居中, 3 靠左
		su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
		su.setViewLayoutMagin(eff_back, 0.055555556f, 3);
		su.setViewLayoutMagin(eff_regist_text, 0.125f, 1);
		// The four input rows and the button start at top fractions 0.198, 0.269, 0.339, 0.413 and
		// 0.5. Their steps of about 0.07 are slightly larger than the 0.0625 row height.
		su.setViewLayoutMagin(eff_reg_username_layout, 0.19843750f, 1);
		su.setViewLayoutMagin(eff_reg_password_layout, 0.26875f, 1);
		su.setViewLayoutMagin(eff_reg_confirm_password_layout, 0.3390625f,
				1);
		su.setViewLayoutMagin(eff_reg_email_layout, 0.4125f, 1);
		su.setViewLayoutMagin(eff_login_button, 0.5f, 1);

		String language = VelritoSDKUtil.getLanguage();
		// Only Chinese keeps the username field at tt. For other languages it gets a smaller font
		// and may wrap to two lines.
		if ("zh".equals(language)) {
			eff_reg_username_input
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, tt);
		} else {
			// Like every other size here, this value is in pixels. On a 720-pixel-wide screen it
			// is 14.
			float s = 0.019444445f * su.getScreenWidth();
			eff_reg_username_input.setSingleLine(false);
			eff_reg_username_input.setMaxLines(2);
			eff_reg_username_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
		}
		eff_reg_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, tt);
		eff_reg_confirm_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				tt);
		eff_reg_email_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, tt);
	}

	// 横屏设置
	public void setLandScape() {

		super.setLandScape();

		// Landscape takes the text size from the screen height instead: 0.041666668 × 720 = 30 px
		// on a 720-pixel-high screen.
		float tt = 0.041666668f * su.getScreenHeight();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
        } else {
            eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
        }
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);

		su.setViewLayoutParams(eff_reg_username_layout, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_reg_password_layout, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_reg_confirm_password_layout, 0.7984375f,
				0.1f);
		su.setViewLayoutParams(eff_reg_email_layout, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_login_button, 0.7984375f, 0.1f);

		// 对齐方式: 1 居中, 3 靠左
		su.setViewLayoutMagin(eff_logo, 0.020833334f, 1);
		su.setViewLayoutMagin(eff_back, 0.1f, 3);
		su.setViewLayoutMagin(eff_regist_text, 0.15277778f, 1);
		// Landscape rows begin at 0.264, 0.383, 0.506 and 0.625, about 0.12 apart for rows 0.1
		// high. The button follows at 0.764.
		su.setViewLayoutMagin(eff_reg_username_layout, 0.2638889f, 1);
		su.setViewLayoutMagin(eff_reg_password_layout, 0.38333333f, 1);
		su.setViewLayoutMagin(eff_reg_confirm_password_layout, 0.50555557f,
				1);
		su.setViewLayoutMagin(eff_reg_email_layout, 0.625f, 1);
		su.setViewLayoutMagin(eff_login_button, 0.7638889f, 1);

		// Unlike portrait, there is no language branch here: all four fields use tt.
		eff_reg_username_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, tt);
		eff_reg_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, tt);
		eff_reg_confirm_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				tt);
		eff_reg_email_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, tt);

	}

	/**
	 * Checks run in a fixed order, and the first failure shows its own toast and stops. Loading is
	 * shown only after every check passes.
	 */
	private void velritoRegist() {

		// 账号注册
		String username = eff_reg_username_input.getText().toString();
		String password = eff_reg_password_input.getText().toString();
		String confirmpassword = eff_reg_confirm_password_input.getText()
				.toString();
		String email = eff_reg_email_input.getText().toString();

		if (TextUtils.isEmpty(username)) {
			showToast(ResLoader.getString(this, "eff_reg_name_not_null"));
			return;// 用户名为空
		}

		if (TextUtils.isEmpty(password)) {
			showToast(ResLoader.getString(this, "eff_reg_pw_not_null"));
			return;// 密码为空
		}

		if (TextUtils.isEmpty(confirmpassword)) {
			showToast(ResLoader.getString(this, "eff_reg_conpw_not_null"));
			return;// 确认密码为空
		}

		// Exact, case-sensitive comparison without trimming. A password of spaces passes the
		// isEmpty checks above.
		if (!(password.equals(confirmpassword))) {
			showToast(ResLoader.getString(this, "eff_reg_conpw_error"));
			return;// 两次密码输入不一致
		}

		// The network check comes before showLoading, so no loading view is left open when there
		// is no connection.
		if (!(VelritoSDKUtil.checkNetworkState(VelritoRegistActivity.this))) {
			showAlertDialog();
			return;// 提示无网络
		}

		showLoading();
		action.userRegister(username, password, false);
	}

	@Override
	public void onClick(View v) {
		// Identity comparison against the two injected buttons. Clicks from any other view do
		// nothing.
		if (v == eff_login_button) {// 注册按钮
			velritoRegist();
		} else if (v == eff_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen and still passes the event to super. The returned value is
		// whatever super returns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
