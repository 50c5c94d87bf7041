package com.velrito.efunfunplatformbasesdk.action;

import android.app.Activity;

import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;

import java.util.ArrayList;

public class VelritoGooglePlayAction extends VelritoBaseAction {
	public void setmHelper(IabHelper helper) {
	}

	public void getItem(String uid, String sv) {
	}

	public void getGPItemList(ArrayList<VelritoPlayItem> items, IabHelper helper) {
	}

	public void getOrders(String uid, String gameCode, String sv, String sid, String roleId) {
	}

	public void buy(Activity activity, String sku) {
	}

	public void sendCoinRequest(Purchase purchase, String gameCode, String hk, String uid, String sv, String orderId) {
	}
}
