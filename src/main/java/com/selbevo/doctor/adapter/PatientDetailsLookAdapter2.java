/*
 * Builds the six labels and colors for GridCellAdapter once at construction. Both the label and
 * the color at index 4 are chosen from the flag, so the grid keeps showing that choice until a new
 * adapter is made.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;

/**
 * 患者详情的“操作”宫格，6 个固定入口；第 4 格按是否正在测量显示“开始测量”或“停止测量”（红色）。
 * 标志变化时调用方会重新创建本适配器。
 */
public class PatientDetailsLookAdapter2 extends GridCellAdapter {

	public PatientDetailsLookAdapter2(Context context, boolean isUsingDevice) {
		super(context, new String[] { "查看/填写病历", "调整用药", "开药", "智能诊疗",
				isUsingDevice ? "停止测量" : "开始测量", "手动录入" },
				new int[] { 0xff66BB6A, 0xffF5B400, 0xff3F88E0, 0xffAB47BC,
						isUsingDevice ? 0xffE53935 : 0xff2BB673, 0xff29B6F6 });
	}
}
