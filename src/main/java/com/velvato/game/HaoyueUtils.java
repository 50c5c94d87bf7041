/*
 * Helpers for the game's Java side. They send messages to a Unity object named "driver", show
 * toasts on the UI thread of GameActivity.This, read text files and check APK expansion (.obb)
 * files. Login results are packed as JSON with userId and sign before they go to the SetLoginInfo
 * method; a JSON error is only logged.
 */
package com.velvato.game;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与 Unity 通信和文件的工具方法
 */
public class HaoyueUtils {

	public static void logUnity(String msg) {
		Log.d("Unity", String.valueOf(msg));
	}

	public static void showTip(final String msg) {
		// A Toast must be created on the UI thread, so the call is posted there. GameActivity.This
		// must already be set.
		GameActivity.This.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(GameActivity.This, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 发消息给 Unity 的 driver 对象 */
	public static void sendU3dMessage(String method, String msg) {
		UnityPlayer.UnitySendMessage("driver", method, msg);
	}

	/** 登录成功后把用户id和签名发给 Unity */
	public static void unitySendLoginInfo(String userId, String sign) {
		try {
			JSONObject js = new JSONObject();
			js.put("userId", userId);
			js.put("sign", sign);
			sendU3dMessage("SetLoginInfo", js.toString());
		} catch (JSONException e) {
			logUnity(e.getMessage());
		}
	}

	/** 通知 Unity 已登出 */
	public static void logout() {
		sendU3dMessage("OnLogout", "");
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** 读取整个文件，文件不存在或读取失败时返回 null */
	public static String readStringFromFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			// The bytes are decoded as UTF-8 and surrounding whitespace is trimmed, so a file
			// holding only a newline gives an empty string, not null.
			return new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
		} catch (IOException e) {
			return null;
		}
	}

	/** APK 扩展文件名 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		// A main file with version 12 in package p is named main.12.p.obb; a patch file is named
		// patch.12.p.obb.
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** 扩展文件是否存在且大小一致，不一致时可删除 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		// Only the shared Android/obb/<package> folder is checked. A file with the wrong size
		// counts as missing, and it is deleted when deleteFileOnMismatch is set.
		File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName(), fileName);
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}
}
