/*
 * Wraps a store response code; isSuccess is true only when the code equals IabHelper's OK code.
 */
package com.velrito.efunfunplatformbasesdk.pay;

/**
 * 商店调用的结果：返回码 0 为成功
 */
public class IabResult {
	private int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
