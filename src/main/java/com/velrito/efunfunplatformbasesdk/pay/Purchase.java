/*
 * Parses the store's purchase JSON and keeps only productId as the sku and the purchase token.
 * Malformed JSON throws JSONException, and a missing key yields an empty string from optString.
 */
package com.velrito.efunfunplatformbasesdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店返回的购买数据 {orderId, productId, purchaseToken}
 */
public class Purchase {
	private String sku;
	private String token;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku = json.optString("productId");
		token = json.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
