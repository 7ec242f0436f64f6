/*
 * Shows case-note rows for a list screen. Each row gets a title, a status label, a short
 * description, the doctor, the date and the record id. An empty title falls back to a fixed label,
 * and the status codes "0" and "1" become words. The doctor name gets a prefix only when one is
 * present. The id is written into its own text view so the list's click handler can read it back
 * from the row. Rows follow the usual inflate-once, reuse-holder pattern.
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
import com.selbevo.doctor.bean.CaseNotesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历列表。tv_id 存病历 id，点击行时由 CasenotesActivity 读取。
 */
public class CaseNotesAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list; later changes to that list show after
	 * notifyDataSetChanged.
	 */
	private List<CaseNotesItem> listitem = new ArrayList<CaseNotesItem>();
	private Context context = null;

	public CaseNotesAdapter(Context context, List<CaseNotesItem> listitem) {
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
					R.layout.item_case_notes, null);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.tv_primary_des = (TextView) convertView
					.findViewById(R.id.tv_primary_des);
			viewHolder.tv_doctor_name = (TextView) convertView
					.findViewById(R.id.tv_doctor_name);
			viewHolder.tv_adddate = (TextView) convertView
					.findViewById(R.id.tv_adddate);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CaseNotesItem item = listitem.get(position);
		String title = item.getPatients_title();
		// TextUtils.isEmpty treats both null and "" as empty, so either falls back to the default
		// title.
		if (TextUtils.isEmpty(title)) {
			title = "病历";
		}
		viewHolder.tv_title.setText(title);
		// 0 未归档（可编辑），1 已归档，其他原样显示
		String status = item.getStatus();
		// The constant-first equals is null-safe. A null or unknown status skips both branches and
		// is shown as it is, e.g. "2" is shown as "2".
		if ("0".equals(status)) {
			status = "未归档";
		} else if ("1".equals(status)) {
			status = "已归档";
		}
		viewHolder.tv_status.setText(status);
		viewHolder.tv_primary_des.setText(item.getPrimary_des());
		String doctor = item.getDoctor_name();
		if (TextUtils.isEmpty(doctor)) {
			// The text is cleared explicitly because a recycled row could still show the previous
			// row's doctor.
			viewHolder.tv_doctor_name.setText("");
		} else {
			viewHolder.tv_doctor_name.setText("医生：" + doctor);
		}
		viewHolder.tv_adddate.setText(item.getAdddate());
		// The list's click handler recovers the record id from this view rather than from the
		// adapter.
		viewHolder.tv_id.setText(item.getId());
		return convertView;
	}

	/**
	 * Holds the six views found once per inflated row.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_status;
		TextView tv_primary_des;
		TextView tv_doctor_name;
		TextView tv_adddate;
		TextView tv_id;
	}
}
