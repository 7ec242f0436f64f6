/*
 * Passes nine labels and nine colors to GridCellAdapter, paired by index. Any change to one array
 * must be mirrored in the other to keep each label with its color.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;

/**
 * 患者详情的“查看”宫格，9 个固定入口，顺序与 PatientDetailsActivity 的点击分支一致。
 */
public class PatientDetailsLookAdapter extends GridCellAdapter {

	public PatientDetailsLookAdapter(Context context) {
		super(context, new String[] { "基本信息", "自诉病历", "测量数据", "调阅影像",
				"用药记录", "病历", "诊断历史", "会诊报告", "钱包详情" },
				new int[] { 0xff2BB673, 0xff3F88E0, 0xffE53935, 0xff29B6F6, 0xffF5B400,
						0xff66BB6A, 0xffAB47BC, 0xff5C6BC0, 0xffFF7043 });
	}
}
