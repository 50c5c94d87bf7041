package com.velrito.efunfunplatformbasesdk.listener;

/**
 * Pay callback interface
 */
public interface VelritoPayListener {
	/**
	 * Pay status callback
	 */
	public void onPaySuccess(int status);

}
