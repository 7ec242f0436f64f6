/*
 * Reads and writes strings in the private preferences file named config, always through the
 * application context, so every Context reaches the same file.
 */
package com.selbevo.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本地的字符串数据，未保存的键返回""
 */
public class SPUtil {
	private static final String NAME = "config";

	public static String getStringValue(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setStringValue(Context context, String key, String value) {
		// commit writes synchronously on the calling thread.
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
