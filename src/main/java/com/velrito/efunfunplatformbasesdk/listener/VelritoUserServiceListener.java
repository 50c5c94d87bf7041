/*
 * Reports a result code, a message and a server entry through onUserServiceResult.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoUserServiceListener {
	public void onUserServiceResult(int resultCode, String message, VelritoServerInfo serverInfo);
}
