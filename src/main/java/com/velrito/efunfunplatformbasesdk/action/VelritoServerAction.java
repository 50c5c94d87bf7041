/*
 * Posts the server list request (20) and the server check (21), both with the login ID. The reply
 * gets a servers list and a serverinfo dto, both built as VelritoServerInfo.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏服务器列表（20）与进入服务器检查（21）
 */
public class VelritoServerAction extends VelritoBaseAction {

	public void getServerList(String loginId) {
		post(20, "server/list", params("loginId", loginId, "gameCode", VelritoConstant.GAME_CODE));
	}

	public void checkServer(String loginId, String serverid) {
		post(21, "server/check", params("loginId", loginId, "serverid", serverid));
	}

	@Override
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		// Both keys are set for either request type: an absent array gives an empty list and an
		// absent object gives null.
		Map<String, Object> data = super.parse(requestType, json);
		data.put("servers", toList(json.optJSONArray("servers"), VelritoServerInfo.class));
		data.put("serverinfo", toDto(json.optJSONObject("serverinfo"), VelritoServerInfo.class));
		return data;
	}
}
