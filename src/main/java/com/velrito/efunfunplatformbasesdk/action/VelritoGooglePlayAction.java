/*
 * Drives Google Play purchases. Server requests for items (27), orders (29) and coin grants (31)
 * go through post, while store checks (28) and purchases (32) are delivered straight to the
 * listener. setmHelper must be called before buy, and the helper's handleActivityResult must
 * receive the activity result before a purchase reply can arrive.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.app.Activity;

import com.velrito.core.Form;
import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.IabResult;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 支付：商品（27）、商店核对后的商品（28）、订单（29）、购买（32）、发放虚拟币（31）
 */
public class VelritoGooglePlayAction extends VelritoBaseAction {
	/**
	 * Request code the purchase flow is launched with; IabHelper only answers results that carry
	 * this same code.
	 */
	private static final int RC_REQUEST = 10001;

	private IabHelper mHelper;

	public void setmHelper(IabHelper helper) {
		mHelper = helper;
	}

	public void getItem(String uid, String sv) {
		post(27, "gp/items", params("uid", uid, "sv", sv));
	}

	/** 只留商店认识的商品，价格取商店的 */
	public void getGPItemList(ArrayList<VelritoPlayItem> items, IabHelper helper) {
		// Runs on the calling thread, so the store query blocks it; only delivery goes through the
		// main looper.
		List<String> skus = new ArrayList<String>();
		for (VelritoPlayItem item : items) {
			skus.add(item.getId());
		}
		Map<String, String> prices = helper.querySkuDetails(skus);
		ArrayList<VelritoPlayItem> known = new ArrayList<VelritoPlayItem>();
		for (VelritoPlayItem item : items) {
			// Items the store does not return are dropped, and the kept items are changed in
			// place. Server items A, B and C with store prices for A and C give [A, C] carrying
			// the store's prices.
			if (prices.containsKey(item.getId())) {
				item.setPrice(prices.get(item.getId()));
				known.add(item);
			}
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("items", known);
		// Always reported as success, even when no item is known and the list is empty.
		deliver(new Form(28, data), true);
	}

	public void getOrders(String uid, String gameCode, String sv, String sid, String roleId) {
		post(29, "gp/order", params("uid", uid, "gameCode", gameCode, "sv", sv, "sid", sid, "roleId", roleId));
	}

	/** 购买成功时消耗商品并交出购买数据，否则交出失败 */
	public void buy(Activity activity, String sku) {
		mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Map<String, Object> data = new HashMap<String, Object>();
				// On success the purchase is consumed before it is handed on, and the Form holds
				// it under "purchase". On failure the map is empty and requestFail is called.
				if (result.isSuccess()) {
					mHelper.consume(purchase);
					data.put("purchase", purchase);
				}
				deliver(new Form(32, data), result.isSuccess());
			}
		});
	}

	public void sendCoinRequest(Purchase purchase, String gameCode, String hk, String uid, String sv, String orderId) {
		post(31, "gp/coin", params("orderId", orderId, "sku", purchase.getSku(), "token", purchase.getToken(),
				"gameCode", gameCode, "hk", hk, "uid", uid, "sv", sv));
	}

	@Override
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		Map<String, Object> data = super.parse(requestType, json);
		// Only the item list reply gets a dto list; order and coin replies keep the plain map.
		if (requestType == 27) {
			data.put("items", toList(json.optJSONArray("items"), VelritoPlayItem.class));
		}
		return data;
	}
}
