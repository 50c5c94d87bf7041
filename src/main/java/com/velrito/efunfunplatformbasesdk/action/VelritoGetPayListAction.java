/*
 * Posts the network type, login ID, server ID and channel as request type 13, and adds the reply's
 * payitem array as VelritoPayEntry dtos.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPayEntry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式列表（13）
 */
public class VelritoGetPayListAction extends VelritoBaseAction {

	public void getPayList(String netType, String loginId, String serverId, String channel) {
		post(13, "pay/list", params("netType", netType, "loginId", loginId, "serverId", serverId, "channel", channel));
	}

	@Override
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		Map<String, Object> data = super.parse(requestType, json);
		// An absent payitem array gives an empty list.
		data.put("payitem", toList(json.optJSONArray("payitem"), VelritoPayEntry.class));
		return data;
	}
}
