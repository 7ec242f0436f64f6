/*
 * Shared grid adapter for fixed entry cells. It takes a label array and a parallel color array
 * indexed by position. The count comes from the labels alone, and each cell's icon background is
 * colors[position]. Subclasses supply both arrays through the constructor.
 */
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
 * 固定入口的宫格：每格一个文字和一个纯色方块图标。
 */
public class GridCellAdapter extends BaseAdapter {
	private Context context = null;
	private String[] labels;
	/**
	 * Must have at least as many entries as labels, or getView throws
	 * ArrayIndexOutOfBoundsException for the extra cells.
	 */
	private int[] colors;

	public GridCellAdapter(Context context, String[] labels, int[] colors) {
		this.context = context;
		this.labels = labels;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the label string itself, so click handlers can compare on text or position.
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
		// The color is applied as the icon view's background, not as an image.
		viewHolder.iv_icon.setBackgroundColor(colors[position]);
		viewHolder.tv_label.setText(labels[position]);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_label;
	}
}
