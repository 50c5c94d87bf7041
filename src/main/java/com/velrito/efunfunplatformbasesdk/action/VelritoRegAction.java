/*
 * Posts a registration as request type 2 with the configured game code, and adds the reply's
 * userinfo object as a VelritoUser dto.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册（2）
 */
public class VelritoRegAction extends VelritoBaseAction {

	public void userRegister(String name, String password, boolean isGuest) {
		// The guest flag is sent as "1" for true and "0" for false.
		post(2, "user/register", params("name", name, "password", password, "gameCode", VelritoConstant.GAME_CODE,
				"guest", isGuest ? "1" : "0"));
	}

	@Override
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		Map<String, Object> data = super.parse(requestType, json);
		data.put("userinfo", toDto(json.optJSONObject("userinfo"), VelritoUser.class));
		return data;
	}
}
