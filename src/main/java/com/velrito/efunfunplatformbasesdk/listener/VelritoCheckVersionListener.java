/*
 * Reports a result code and a success flag through onCheckVersionResult.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoCheckVersionListener {
	public void onCheckVersionResult(int resultCode, boolean is_success);
}
