/*
 * Wraps VelritoBillingService for setup, item queries, purchases and consumption. A purchase takes
 * two steps: launchPurchaseFlow stores the request code and listener, then the owning activity
 * must pass its onActivityResult data to handleActivityResult, which calls the listener once and
 * clears it. Only one purchase can be pending, since a second launch replaces the stored listener.
 */
package com.velrito.efunfunplatformbasesdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velrito.billing.VelritoBillingService;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 与 Google Play 结算服务通信：连接、查询商品、购买、消耗
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Activity activity) {
	}

	/** 连接结算服务，结果在主线程回调 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The support check runs on the calling thread; only the callback is posted to the main
		// looper.
		final boolean supported = VelritoBillingService.isBillingSupported();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(supported ? BILLING_RESPONSE_RESULT_OK : 3));
			}
		});
	}

	/** 商店认识的商品及其价格 */
	public Map<String, String> querySkuDetails(List<String> skus) {
		return VelritoBillingService.getSkuDetails(skus);
	}

	/** 打开商店购买界面，结果经 activity 的 onActivityResult 交给 handleActivityResult */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		VelritoBillingService.buy(activity, sku, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or with no purchase pending, are left to the caller,
		// and the method returns false.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the call, so a repeated result is not reported twice.
		purchaseListener = null;
		// Missing data counts as a bad response, while data without a RESPONSE_CODE extra counts
		// as OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			try {
				listener.onIabPurchaseFinished(new IabResult(response), new Purchase(purchaseData));
				return true;
			} catch (JSONException e) {
				// Unreadable purchase data becomes a bad response and falls through to the failure
				// report below. That report never carries the OK code: a cancelled flow with no
				// RESPONSE_CODE extra reads as 0 and is reported as -1002, while a code such as 1
				// is passed on unchanged.
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		// 取消或未支付
		listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response), null);
		return true;
	}

	public void consume(Purchase purchase) {
		VelritoBillingService.consume(purchase.getToken());
	}
}
