/*
 * Supplies string items to a Spinner, drawing the closed selection and each drop-down row from two
 * different layouts through one shared binding routine. Both layouts must contain a TextView with
 * id tv_spinner, because bindView looks it up by that id on each call.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框适配器（留言类型），选中项和下拉项各用一个布局。
 * BaseAdapter 已实现 android.widget.SpinnerAdapter，可直接给 Spinner 用。
 */
public class SpinnerAdapter extends BaseAdapter {
	private List<String> listitem = new ArrayList<String>();
	private Context context = null;

	public SpinnerAdapter(Context context, List<String> listitem) {
		this.context = context;
		this.listitem = listitem;
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(R.layout.item_spinner, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(R.layout.item_spinner_dropdown, position, convertView, parent);
	}

	/**
	 * Inflates into the parent with attachToRoot false, so the layout's params apply without
	 * adding the view yet. A non-null convertView is reused without checking which of the two
	 * layouts it came from, and with no holder findViewById runs on every bind.
	 */
	private View bindView(int layout, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_spinner);
		textView.setText(listitem.get(position));
		return convertView;
	}
}
