/*
 * Static helpers for network state, low-memory resource decoding, language codes and the guest
 * flag. Both network checks read the active network from ConnectivityManager and treat a missing
 * service or a missing network as not connected. The language helpers use the platform-set
 * VelritoConstant.VELRITO_LANGUAGE_STATE first and fall back to the device locale. The guest flag
 * is read from the platform's private preferences and defaults to "NO".
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class VelritoSDKUtil {

	/** 网络是否可用 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 网络类型: 1 wifi, 0 移动网络, -1 无网络 */
	public static int checkNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	/** 以省内存的方式读取图片资源 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four and has no alpha channel, so
		// transparent parts of the resource are lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/** 当前语言，如 zh */
	public static String getLanguage() {
		// Keeps the part before the first underscore, so "zh_TW" gives "zh"; a code with no
		// underscore comes back whole.
		return getLanguageCode().split("_")[0];
	}

	/** 当前语言代码，如 zh_TW；平台未指定时取系统语言 */
	public static String getLanguageCode() {
		if (VelritoConstant.VELRITO_LANGUAGE_STATE != null && !"".equals(VelritoConstant.VELRITO_LANGUAGE_STATE)) {
			return VelritoConstant.VELRITO_LANGUAGE_STATE;
		}
		Locale locale = Locale.getDefault();
		// If the locale has no country, the country is empty and the result ends in an underscore,
		// for example "en_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	/** 当前登录是否为试玩账号: "YES"/"NO" */
	public static String isGuest(Context context) {
		return context.getSharedPreferences(VelritoBasePlatform.PREFS, Context.MODE_PRIVATE)
				.getBoolean(VelritoBasePlatform.KEY_GUEST, false) ? "YES" : "NO";
	}
}
