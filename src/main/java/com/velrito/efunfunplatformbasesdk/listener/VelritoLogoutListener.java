package com.velrito.efunfunplatformbasesdk.listener;

/**
 * Game implements logout success callback interface
 */
public interface VelritoLogoutListener {
	
	/**
	 * Success logout callback
	 */
	public void onLogoutSuccess();
}
