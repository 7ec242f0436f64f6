/*
 * Lists knowledge articles, binding each item's title, summary, date and id into a row. The id
 * goes into its own text view so the list's click handler can read it back from the row. Rows are
 * inflated once and then reused through the holder stored in the view's tag.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.KnowlegeSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识文章列表。tv_id 存文章 id，点击行时由 KnowlegeSubActivity 读取。
 */
public class KnowlegeSubAdapter extends BaseAdapter {
	/**
	 * The constructor swaps this for the caller's list; the adapter reflects that list's current
	 * contents.
	 */
	private List<KnowlegeSubItem> listitem = new ArrayList<KnowlegeSubItem>();
	private Context context = null;

	public KnowlegeSubAdapter(Context context, List<KnowlegeSubItem> listitem) {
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
		// The position doubles as the id, so it changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_knowlege_sub, null);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_summary = (TextView) convertView
					.findViewById(R.id.tv_summary);
			viewHolder.tv_adddate = (TextView) convertView
					.findViewById(R.id.tv_adddate);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		KnowlegeSubItem item = listitem.get(position);
		viewHolder.tv_title.setText(item.getTitle());
		viewHolder.tv_summary.setText(item.getSummary());
		viewHolder.tv_adddate.setText(item.getAdddate());
		// Written into a view because the click handler reads the id from the row, not from the
		// list.
		viewHolder.tv_id.setText(item.getId());
		return convertView;
	}

	/**
	 * Caches the four views found when the row is inflated.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_summary;
		TextView tv_adddate;
		TextView tv_id;
	}
}
