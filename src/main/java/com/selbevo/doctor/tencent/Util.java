/*
 * Static helpers for the video call screens: a connectivity check, builders for a blocking
 * progress dialog and an OK-only error dialog, and a toggle that either shows the wait dialog
 * through the activity's managed dialogs or dismisses it.
 */
package com.selbevo.doctor.tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 视频通话用的工具: 网络判断和对话框
 */
public class Util {
	// 进房间的权限位, -1为全部
	public static long auth_bits = -1;

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 等待对话框
	 */
	public static ProgressDialog newProgressDialog(Context context, int strId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		// The user cannot cancel it, so code must dismiss it.
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(strId));
		return dialog;
	}

	/**
	 * 出错对话框
	 */
	public static Dialog newErrorDialog(Context context, int strId) {
		return new AlertDialog.Builder(context)
				.setMessage(strId)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * 显示或关闭等待对话框 (对话框由activity的onCreateDialog创建)
	 */
	public static void switchWaitingDialog(Context context, ProgressDialog dialog, int dialogId, boolean show) {
		if (show) {
			// Showing goes through Activity.showDialog with the id, so the activity creates the
			// dialog. A non-Activity context shows nothing, and a dialog that is already showing
			// is left alone.
			if (dialog == null || !dialog.isShowing()) {
				if (context instanceof Activity) {
					((Activity) context).showDialog(dialogId);
				}
			}
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
