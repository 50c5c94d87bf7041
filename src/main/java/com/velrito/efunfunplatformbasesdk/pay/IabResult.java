package com.velrito.efunfunplatformbasesdk.pay;

public class IabResult {
	public boolean isSuccess() {
		return false;
	}
}
