/*
 * Posts login (1), trial play (3) and trial-account binding (22) requests; the first two also send
 * the configured game code. Every reply gets its userinfo object as a VelritoUser dto.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录（1）、试玩登录（3）与试玩账号绑定（22）
 */
public class VelritoLoginAction extends VelritoBaseAction {

	public void login(String name, String password) {
		post(1, "user/login", params("name", name, "password", password, "gameCode", VelritoConstant.GAME_CODE));
	}

	public void tryPlay(String device) {
		post(3, "user/tryplay", params("device", device, "gameCode", VelritoConstant.GAME_CODE));
	}

	public void bind(String loginId, String name, String password) {
		post(22, "user/bind", params("loginId", loginId, "name", name, "password", password));
	}

	@Override
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		Map<String, Object> data = super.parse(requestType, json);
		// Null when the reply has no userinfo object.
		data.put("userinfo", toDto(json.optJSONObject("userinfo"), VelritoUser.class));
		return data;
	}
}
