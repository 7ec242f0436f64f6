/*
 * Turns a list of announcements into rows that show each one's content and date. Each row has a
 * delete control that passes the announcement's id and its row position to the fragment's delete
 * method. The adapter reads the caller's list on every call, so the caller must call
 * notifyDataSetChanged after changing it. A row layout is inflated only when no recycled view is
 * offered; otherwise the holder kept in the view's tag is reused.
 */
package com.selbevo.doctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.AnnounceActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.Announce;
import com.selbevo.doctor.fragment.AnnounceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表。列表按引用持有；删除交给 AnnounceFragment.delete（由它确认）。
 */
public class AnnounceAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter always
	 * reflects that list.
	 */
	private List<Announce> listitem = new ArrayList<Announce>();
	private AnnounceActivity context = null;
	private AnnounceFragment fragment;

	public AnnounceAdapter(AnnounceActivity context, AnnounceFragment fragment,
			List<Announce> listitem) {
		this.context = context;
		this.fragment = fragment;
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
		// The row id is just the position, so ids shift whenever an earlier item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_announce, null);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_add_date = (TextView) convertView
					.findViewById(R.id.tv_add_date);
			viewHolder.tv_del = (TextView) convertView
					.findViewById(R.id.tv_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position must be below the current list size, or List.get throws
		// IndexOutOfBoundsException.
		Announce item = listitem.get(position);
		final String id = item.getId();
		viewHolder.tv_content.setText(item.getContent());
		viewHolder.tv_add_date.setText(item.getAdd_date());
		// 每次绑定都重设监听，保证 id 和位置属于当前行
		viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id and position are the ones captured by the latest bind of this row, not
				// the values from when the view was first inflated.
				fragment.delete(id, position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the three looked-up views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tv_content;
		TextView tv_add_date;
		TextView tv_del;
	}
}
