/*
 * Receives a VelritoServerInfo through changeSuccess.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoChangeServiceListener {
	public void changeSuccess(VelritoServerInfo serverInfo);
}
