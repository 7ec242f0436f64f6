package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevo.doctor.R;

/**
 * 患者详情的“操作”宫格，6 个固定入口；第 4 格按是否正在测量显示“开始测量”或“停止测量”。
 * 标志变化时调用方会重新创建本适配器。
 */
public class PatientDetailsLookAdapter2 extends BaseAdapter {
	private static final int[] COLORS = { 0xff66BB6A, 0xffF5B400, 0xff3F88E0,
			0xffAB47BC, 0xff2BB673, 0xff29B6F6 };
	private Context context = null;
	private String[] labels;
	private boolean isUsingDevice;

	public PatientDetailsLookAdapter2(Context context, boolean isUsingDevice) {
		this.context = context;
		this.isUsingDevice = isUsingDevice;
		labels = new String[] { "查看/填写病历", "调整用药", "开药", "智能诊疗",
				isUsingDevice ? "停止测量" : "开始测量", "手动录入" };
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_cell, null);
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.tv_label = (TextView) convertView
					.findViewById(R.id.tv_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int color = COLORS[position];
		// 正在测量时“停止测量”用红色
		if (position == 4 && isUsingDevice) {
			color = 0xffE53935;
		}
		viewHolder.iv_icon.setBackgroundColor(color);
		viewHolder.tv_label.setText(labels[position]);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_label;
	}
}
