/*
 * A tap opens a multi-choice dialog whose checkboxes come from the displayed text. On confirm, the
 * checked indices go into the list given to initContent, and the text becomes the checked items
 * joined by commas.
 */
package com.selbevo.doctor.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 多选下拉框：点击弹出多选对话框，确定后把选中的下标(从0开始)放进调用方给的列表，
 * 文字显示选中的项，用","隔开(例如"星期一,星期三")；setText/getText沿用TextView的
 */
public class MySpinner extends TextView {

	private static final String SEPARATOR = ",";

	private String[] mItems = new String[0];
	private List<Integer> mSelected;

	public MySpinner(Context context) {
		this(context, null);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * @param items 可选的项
	 * @param selected 调用方的列表，确定后存放选中项的下标
	 */
	public void initContent(String[] items, List<Integer> selected) {
		// A null item array becomes empty, so a tap opens nothing.
		mItems = items != null ? items : new String[0];
		mSelected = selected;
	}

	private void showDialog() {
		if (mItems.length == 0) {
			return;
		}
		// 勾选状态以当前文字为准(已保存的设置只通过setText带回来)
		final boolean[] checked = new boolean[mItems.length];
		String current = getText().toString();
		for (int i = 0; i < mItems.length; i++) {
			// An item counts as checked when its text occurs anywhere in the displayed string.
			checked[i] = current.contains(mItems[i]);
		}
		new AlertDialog.Builder(getContext())
				.setTitle("请选择")
				.setMultiChoiceItems(mItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Edits only the local array; Cancel discards it and leaves both the text
						// and the caller's list unchanged.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirm(checked);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void confirm(boolean[] checked) {
		StringBuilder text = new StringBuilder();
		if (mSelected != null) {
			// The caller's list is cleared and refilled in index order. With items A, B and C, and
			// A and C checked, it holds 0 and 2 and the text reads A,C; a null list skips this
			// step.
			mSelected.clear();
		}
		for (int i = 0; i < checked.length; i++) {
			if (!checked[i]) {
				continue;
			}
			if (mSelected != null) {
				mSelected.add(i);
			}
			if (text.length() > 0) {
				text.append(SEPARATOR);
			}
			text.append(mItems[i]);
		}
		setText(text.toString());
	}
}
