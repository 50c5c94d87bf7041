/*
 * Sends customer-service requests with types 15 to 19, each posting the user's login ID. It turns
 * the reply's question and detail arrays into dto lists.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服：问题列表（15）、详情（16）、提问（17）、回复（18）、标记（19）
 */
public class VelritoCsCaseAtion extends VelritoBaseAction {

	public void requestAllQuestion(VelritoUser user, int page) {
		// page is sent as a decimal string, so 2 becomes "2".
		post(15, "cs/list", params("loginId", user.getLoginId(), "page", String.valueOf(page)));
	}

	public void requestQuestionDetail(VelritoUser user, int id) {
		post(16, "cs/detail", params("loginId", user.getLoginId(), "id", String.valueOf(id)));
	}

	public void askQuestion(VelritoUser user, String title, String content) {
		post(17, "cs/ask", params("loginId", user.getLoginId(), "title", title, "content", content));
	}

	public void replyQuestion(VelritoUser user, int id, String content) {
		post(18, "cs/reply", params("loginId", user.getLoginId(), "id", String.valueOf(id), "content", content));
	}

	public void markQuestion(VelritoUser user, int id) {
		post(19, "cs/mark", params("loginId", user.getLoginId(), "id", String.valueOf(id)));
	}

	@Override
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		// Both lists are added for every request type. When a reply lacks an array, its key holds
		// an empty list, never null, so screens can read either key after any of the five
		// requests.
		Map<String, Object> data = super.parse(requestType, json);
		data.put("qustionList", toList(json.optJSONArray("qustionList"), VelritoQuestionListEntity.class));
		data.put("detailList", toList(json.optJSONArray("detailList"), VelritoQuestionDetailEntity.class));
		return data;
	}
}
