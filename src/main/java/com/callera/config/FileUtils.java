/*
 * Storage helpers for covers: one reports whether external storage is mounted, the other copies a
 * URL's bytes into COVER_DIR as md5(bookID).jpg.
 */
package com.callera.config;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {
	//是否有外存卡
	public static boolean HasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Saves the image at url as COVER_DIR/md5(bookID).jpg and returns that path.
	 */
	public static String saveBitmapToSDCardFromUrl(String bookID, String url) throws IOException {
		File file = new File(Config.COVER_DIR, Md5Util.md5(bookID) + ".jpg");
		file.getParentFile().mkdirs();
		InputStream is = new URL(url).openStream();
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} finally {
			// Runs even when copying throws, so both streams close before the IOException reaches
			// the caller.
			is.close();
			os.close();
		}
		return file.getAbsolutePath();
	}
}
