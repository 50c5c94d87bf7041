/*
 * Posts the device identifier as request type 23 and passes on the plain reply map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;

/**
 * 找回本设备的试玩账号（23）
 */
public class VelritoTryPlayFindbackAction extends VelritoBaseAction {

	public void findBack(String device) {
		post(23, "user/tryplayFindback", params("device", device));
	}
}
