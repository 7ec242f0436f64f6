/*
 * Deletes the file at a path, ignoring empty paths and whether deletion succeeded.
 */
package com.selbevo.doctor.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件，路径为空或文件不存在时什么也不做
	 */
	public static void delete(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}
}
