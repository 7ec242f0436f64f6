/*
 * Blocking HTTP download helpers: downLoad streams a URL into a file while reporting the byte
 * count to a progress dialog.
 */
package com.selbevo.doctor.utils;

import com.selbevo.doctor.myview.CommonProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，在子线程中调用
 */
public class DownLoadUtil {

	/**
	 * 下载地址中的文件名
	 */
	public static String getFileName(String url) {
		// Takes what follows the last slash, so a/b/c.apk gives c.apk; with no slash, the whole
		// string is returned.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 下载到 targetPath，并在进度框中显示进度；失败返回null
	 */
	public static File downLoad(String url, String targetPath, CommonProgressDialog pd) {
		File file = new File(targetPath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The dialog's maximum comes from the Content-Length header, which is -1 when the
			// server omits it.
			pd.setMax(conn.getContentLength());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int total = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (IOException e) {
			// A failed transfer deletes the partly written file before returning null.
			file.delete();
			return null;
		}
	}
}
