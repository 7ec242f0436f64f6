/*
 * Binds consultation detail records into rows showing the doctor, the consultation time and a
 * status word. Numeric status codes are turned into labels before display. Rows are inflated once
 * and reused through the holder kept in the view's tag.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.ConsulRecoDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊详情里的陪同医生列表：医生、会诊时间、状态。
 */
public class DoctorListAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list in the constructor; the adapter keeps no copy.
	 */
	private List<ConsulRecoDetail> listitem = new ArrayList<ConsulRecoDetail>();
	private Context context = null;

	public DoctorListAdapter(Context context, List<ConsulRecoDetail> listitem) {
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
					R.layout.item_doctor, null);
			viewHolder.tv_doctor = (TextView) convertView
					.findViewById(R.id.tv_doctor);
			viewHolder.tv_hz_date = (TextView) convertView
					.findViewById(R.id.tv_hz_date);
			viewHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ConsulRecoDetail item = listitem.get(position);
		// Appends the fixed suffix directly to whatever the item returns for the doctor.
		viewHolder.tv_doctor.setText(item.getDoctor() + "医生");
		viewHolder.tv_hz_date.setText(item.getHz_date());
		// 状态：1 未确认，2 已同意，3 已拒绝，4 已超期
		String status = item.getStatus();
		// The comparisons are null-safe. Codes "1" to "4" become labels, and any other value,
		// including null, is passed through unchanged, e.g. "5" shows "5".
		if ("1".equals(status)) {
			status = "未确认";
		} else if ("2".equals(status)) {
			status = "已同意";
		} else if ("3".equals(status)) {
			status = "已拒绝";
		} else if ("4".equals(status)) {
			status = "已超期";
		}
		viewHolder.tv_status.setText(status);
		return convertView;
	}

	/**
	 * Caches the three text views for recycled rows.
	 */
	static class ViewHolder {
		TextView tv_doctor;
		TextView tv_hz_date;
		TextView tv_status;
	}
}
