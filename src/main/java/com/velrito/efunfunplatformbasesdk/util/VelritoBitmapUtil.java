/*
 * Stamps an account name in black onto a copy of a bitmap, saves the result as a PNG in a folder
 * under the SD card named after VelritoConstant.GAME_CODE, and returns the file's path. Any
 * exception is logged and gives "has_exception" instead of a path, so callers must check for that
 * string.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

public class VelritoBitmapUtil {

	/**
	 * 把账号名画在图片上，存为找回目录下的 velrito_<name>.png；返回文件路径，失败时返回 "has_exception"
	 */
	public static String saveVelritoCountBitmap(Context context, Bitmap src, String name) {
		try {
			Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			// The text is a quarter of the image height and its baseline sits at mid-height: a 200
			// px high image gets 50 px text on y=100, starting 2 px from the left.
			paint.setTextSize(bitmap.getHeight() / 4f);
			canvas.drawText(name, 2, bitmap.getHeight() / 2f, paint);
			File dir = new File(FileUtil.getSdCardPath() + "/velrito/" + VelritoConstant.GAME_CODE);
			dir.mkdirs();
			File file = new File(dir, "velrito_" + name + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (Exception e) {
			VelritoLog.e("VelritoBitmapUtil", e.toString());
			return "has_exception";
		}
	}
}
