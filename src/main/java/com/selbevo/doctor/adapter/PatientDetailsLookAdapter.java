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
 * 患者详情的“查看”宫格，9 个固定入口，顺序与 PatientDetailsActivity 的点击分支一致。
 */
public class PatientDetailsLookAdapter extends BaseAdapter {
	private static final String[] LABELS = { "基本信息", "自诉病历", "测量数据", "调阅影像",
			"用药记录", "病历", "诊断历史", "会诊报告", "钱包详情" };
	// 图标用纯色方块
	private static final int[] COLORS = { 0xff2BB673, 0xff3F88E0, 0xffE53935,
			0xff29B6F6, 0xffF5B400, 0xff66BB6A, 0xffAB47BC, 0xff5C6BC0,
			0xffFF7043 };
	private Context context = null;

	public PatientDetailsLookAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return LABELS.length;
	}

	@Override
	public Object getItem(int position) {
		return LABELS[position];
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
		viewHolder.iv_icon.setBackgroundColor(COLORS[position]);
		viewHolder.tv_label.setText(LABELS[position]);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_label;
	}
}
