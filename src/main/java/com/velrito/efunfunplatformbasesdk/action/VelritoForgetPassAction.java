package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;

/**
 * 官方账号找回密码，发重置邮件（8）
 */
public class VelritoForgetPassAction extends VelritoBaseAction {

	/**
	 * Both values are sent as given, and a null becomes an empty field.
	 */
	public void forgetPassword(String name, String email) {
		post(8, "user/forgetpwd", params("name", name, "email", email));
	}
}
