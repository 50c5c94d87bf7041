/*
 * Checks the game version as request type 10, choosing GET or POST from the api string. It adds
 * the reply's versionInfo object as a VelritoVersionInfo dto.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查（10）
 */
public class VelritoCheckVersionAction extends VelritoBaseAction {

	/** api 为 "方法/路径"，如 "GET/Updol.do/getVersionInfo_appandroid" */
	public void checkVersion(String gameCode, String api, String versionCode) {
		// Everything after the first slash becomes the path.
		// "GET/Updol.do/getVersionInfo_appandroid" with gameCode G and versionCode 5 gives
		// "Updol.do/getVersionInfo_appandroid?gameCode=G&versionCode=5". With no slash, indexOf
		// returns -1, so the whole api is used.
		String path = api.substring(api.indexOf('/') + 1) + "?gameCode=" + gameCode + "&versionCode=" + versionCode;
		// Only a leading "GET/" selects GET; any other prefix is posted with no form fields.
		if (api.startsWith("GET/")) {
			get(10, path);
		} else {
			post(10, path, params());
		}
	}

	@Override
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		Map<String, Object> data = super.parse(requestType, json);
		// Null when the reply has no versionInfo object.
		data.put("versionInfo", toDto(json.optJSONObject("versionInfo"), VelritoVersionInfo.class));
		return data;
	}
}
