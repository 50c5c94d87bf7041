/*
 * Receives a VelritoUser through onBindResult.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoBindListener {
	public void onBindResult(VelritoUser user);
}
