/*
 * Binds each Pictype in the caller's list to a row of three text views: the type name, a count and
 * the id. Views come from a ViewHolder kept in the row's tag, and all three are rewritten on every
 * bind, so a recycled row keeps nothing from its last position.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.Pictype;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片类型列表。tv_id 存类型 id，点击行时由 PicTypeActivity 读取。
 */
public class PictypeAdapter extends BaseAdapter {
	private List<Pictype> listitem = new ArrayList<Pictype>();
	private Context context = null;

	public PictypeAdapter(Context context, List<Pictype> listitem) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pictype, null);
			viewHolder.tv_type_name = (TextView) convertView
					.findViewById(R.id.tv_type_name);
			viewHolder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_num);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getItem returns this same Pictype object, so callers can read the id by position as well
		// as from the row.
		Pictype item = listitem.get(position);
		viewHolder.tv_type_name.setText(item.getType_name());
		String num = item.getNum();
		// The suffix is added only when a count exists: num "3" shows "3张", while null or "" shows
		// an empty string instead of a bare suffix or "null张".
		viewHolder.tv_num.setText(TextUtils.isEmpty(num) ? "" : num + "张");
		viewHolder.tv_id.setText(item.getId());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_type_name;
		TextView tv_num;
		TextView tv_id;
	}
}
