// Stand-in for Google Play's billing service (the store): billing is supported, SKU details come
// from its own price table (unknown SKUs are absent), and a purchase answers unpaid (the user
// cancelled) through the activity's onActivityResult, unless payNext() lets the next one go through.
package com.velrito.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VelritoBillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final Map<String, String> PRICES = new HashMap<String, String>();
	private static boolean payNext;
	private static int orderCount;

	static {
		PRICES.put("velrito.coin.60", "US$0.99");
		PRICES.put("velrito.coin.300", "US$4.99");
	}

	/** The next purchase goes through (once). */
	public static synchronized void payNext() {
		payNext = true;
	}

	public static boolean isBillingSupported() {
		return true;
	}

	/** Price per known SKU among those asked. */
	public static Map<String, String> getSkuDetails(List<String> skus) {
		Map<String, String> details = new HashMap<String, String>();
		for (String sku : skus) {
			if (PRICES.containsKey(sku)) {
				details.put(sku, PRICES.get(sku));
			}
		}
		return details;
	}

	/** The store's purchase screen: answers on the main looper through activity.onActivityResult. */
	public static void buy(final Activity activity, String sku, final int requestCode) {
		final Intent data = new Intent();
		final int resultCode;
		synchronized (VelritoBillingService.class) {
			if (payNext && PRICES.containsKey(sku)) {
				payNext = false;
				orderCount++;
				resultCode = Activity.RESULT_OK;
				data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
				data.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA." + orderCount + "\",\"productId\":\"" + sku
						+ "\",\"purchaseToken\":\"token-" + orderCount + "\"}");
			} else {
				resultCode = Activity.RESULT_CANCELED;
				data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Consumes a purchase so the SKU can be bought again. */
	public static int consume(String purchaseToken) {
		return BILLING_RESPONSE_RESULT_OK;
	}
}
