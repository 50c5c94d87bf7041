/*
 * Posts the user's login ID and session ID as request type 9; the reply map is the plain JSON
 * parse.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

/**
 * 检查登录会话（9）
 */
public class VelritoCheckSessionAction extends VelritoBaseAction {

	public void checkSession(VelritoUser user) {
		post(9, "user/checkSession", params("loginId", user.getLoginId(), "sessionid", user.getSessionid()));
	}
}
