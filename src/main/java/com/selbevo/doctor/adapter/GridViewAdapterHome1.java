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
 * 首页宫格，16 个固定入口，顺序与 HomeActivity 的点击分支一致。
 */
public class GridViewAdapterHome1 extends BaseAdapter {
	private static final String[] LABELS = { "全部患者", "签约请求", "社区患者", "门诊患者",
			"住院患者", "我的亲友", "专享VIP", "患者分组", "敬请期待", "我的设备", "知识库",
			"药品目录", "资讯", "扫一扫", "论坛", "公告" };
	// 图标用纯色方块
	private static final int[] COLORS = { 0xff2BB673, 0xff3F88E0, 0xff26A69A,
			0xff5C6BC0, 0xffF5B400, 0xffEC407A, 0xffE53935, 0xff8D6E63,
			0xffBDBDBD, 0xff29B6F6, 0xff66BB6A, 0xffFF7043, 0xffAB47BC,
			0xff78909C, 0xffFFA726, 0xff42A5F5 };
	private Context context = null;

	public GridViewAdapterHome1(Context context) {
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
