/*
 * Static helpers that report the external storage state and path, and that write, read and check
 * for text files by directory and name, using UTF-8 for both writing and reading.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class FileUtil {

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void writeFile(String dir, String name, String text) throws IOException {
		File folder = new File(dir);
		// The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
		// constructor throws instead.
		folder.mkdirs();
		// Any existing file is overwritten, and finally closes the stream even when write throws.
		OutputStream out = new FileOutputStream(new File(folder, name));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String readFile(String dir, String name) throws IOException {
		// The whole file is read into memory, and a missing file throws IOException.
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	public static boolean isFileExist(String dir, String name) {
		return new File(dir, name).exists();
	}
}
