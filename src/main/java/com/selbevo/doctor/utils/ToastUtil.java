/*
 * Shows a short toast, turning a null message into an empty one.
 */
package com.selbevo.doctor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}
}
