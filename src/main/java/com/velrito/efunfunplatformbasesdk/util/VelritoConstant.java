package com.velrito.efunfunplatformbasesdk.util;

public class VelritoConstant {
	/** 游戏标识，initPlatform 时从 meta-data com.velrito.gamecode 读取 */
	public static String GAME_CODE = "";
	/** 当前语言，如 zh_TW */
	public static String VELRITO_LANGUAGE_STATE = "";
}
