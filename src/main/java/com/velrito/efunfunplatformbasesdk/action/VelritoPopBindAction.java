/*
 * Posts the login ID, server ID and game code as request type 26; the reply map is the plain JSON
 * parse.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;

/**
 * 试玩账号是否需要弹出绑定（26）
 */
public class VelritoPopBindAction extends VelritoBaseAction {

	public void getPopUpBind(String loginId, String serverId, String gameCode) {
		post(26, "pay/popBind", params("loginId", loginId, "serverId", serverId, "gameCode", gameCode));
	}
}
