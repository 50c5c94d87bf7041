/*
 * Receives a user and a server entry together through onLoginResult.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoLoginListener {
	public void onLoginResult(VelritoUser user, VelritoServerInfo serverInfo);
}
