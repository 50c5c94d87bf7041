/*
 * Posts the game code as request type 12 and passes on the plain reply map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import com.velrito.core.VelritoBaseAction;

/**
 * 取平台指定的语言（12）
 */
public class VelritoLanguageAction extends VelritoBaseAction {

	public void getLanguageList(String gameCode) {
		post(12, "language/list", params("gameCode", gameCode));
	}
}
