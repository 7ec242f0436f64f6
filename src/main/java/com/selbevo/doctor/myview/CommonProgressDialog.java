/*
 * A ProgressDialog subclass with only the context constructor.
 */
package com.selbevo.doctor.myview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载新版本时显示进度的对话框
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}
}
