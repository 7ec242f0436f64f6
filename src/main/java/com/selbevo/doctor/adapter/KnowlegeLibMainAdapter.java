/*
 * Shows a flat list of knowledge categories that mixes two row kinds. Each kind has its own
 * layout, chosen from the item's type field. Declaring two view types keeps ListView's recycled
 * views separated by kind, so a recycled view always has the layout its position needs. Every row
 * writes the item's name and id, and the id is read back from the row by the click handler.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.KnowlegeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库分类列表，两种行：一级分类（PARENT）和二级分类（CHILD）。
 * tv_id 存 item.id，点击行时由 KnowlegeMainListActivity 读取。
 */
public class KnowlegeLibMainAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list in the constructor.
	 */
	private List<KnowlegeItem> listitem = new ArrayList<KnowlegeItem>();
	private Context context = null;

	public KnowlegeLibMainAdapter(Context context, List<KnowlegeItem> listitem) {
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
	public int getViewTypeCount() {
		// Two view types make ListView keep separate recycle pools, so a parent layout is never
		// handed to a child row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type other than PARENT is treated as CHILD, so only these two values are returned.
		return listitem.get(position).type == KnowlegeItem.PARENT ? KnowlegeItem.PARENT
				: KnowlegeItem.CHILD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout is chosen only at inflation. Recycled views already match because of the
			// view-type split.
			int layout = getItemViewType(position) == KnowlegeItem.PARENT ? R.layout.item_knowlege_parent
					: R.layout.item_knowlege_child;
			convertView = LayoutInflater.from(context).inflate(layout, null);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		KnowlegeItem item = listitem.get(position);
		viewHolder.tv_name.setText(item.name);
		// The click handler reads the category id back from this view.
		viewHolder.tv_id.setText(item.id);
		return convertView;
	}

	/**
	 * Both layouts must provide tv_name and tv_id, because one holder serves both kinds.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_id;
	}
}
