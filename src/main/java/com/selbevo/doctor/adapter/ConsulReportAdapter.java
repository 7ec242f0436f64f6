/*
 * Lists consultation reports with number, patient and consultation time, plus a status derived
 * from the report flag. One flag drives three views together: the status word and its colour, the
 * action label in tv_tip, and the raw flag copied into tv_flag.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.Report;

import java.util.ArrayList;
import java.util.List;

public class ConsulReportAdapter extends BaseAdapter {
	private List<Report> listitem = new ArrayList<Report>();
	private Context context = null;

	public ConsulReportAdapter(Context context,List<Report> listitem) {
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.consulreport_item, null);
			viewHolder.tv_hz_no=(TextView) convertView.findViewById(R.id.tv_hz_no);
			viewHolder.tv_hz_date=(TextView) convertView.findViewById(R.id.tv_hz_date);
			viewHolder.tv_flag_status=(TextView) convertView.findViewById(R.id.tv_flag_status);
			viewHolder.tv_flag=(TextView) convertView.findViewById(R.id.tv_flag);
			viewHolder.tv_patient=(TextView) convertView.findViewById(R.id.tv_patient);
			viewHolder.tv_tip=(TextView) convertView.findViewById(R.id.tv_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		Report item=listitem.get(position);
		viewHolder.tv_hz_no.setText(item.getHz_no());
		viewHolder.tv_patient.setText("患者："+item.getPatient());
		viewHolder.tv_hz_date.setText("会诊时间："+item.getHz_date());
		String flag_status="";
		String flag=item.getFlag();
		// Flag "0" shows a red not-submitted status with a submit action; "1" shows a black
		// submitted status with a view action. Any other value leaves the status word empty and
		// keeps tv_tip and the colour as the layout or a reused row left them. The flag must be
		// non-null, since equals is called on it.
		if (flag.equals("0")) {
			viewHolder.tv_tip.setText("提交报告");
			flag_status="未提交";
			viewHolder.tv_flag_status.setTextColor(context.getResources().getColor(R.color.red));
		} else if (flag.equals("1")) {
			viewHolder.tv_tip.setText("查看报告");
			flag_status="已提交";
			viewHolder.tv_flag_status.setTextColor(context.getResources().getColor(R.color.black));

		}
		viewHolder.tv_flag_status.setText(flag_status);
		// The raw flag is kept beside its translation, so an unsubmitted report shows "0" here.
		viewHolder.tv_flag.setText(item.getFlag());
		
		return convertView;
	}
	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_hz_no;
		TextView tv_hz_date;
		TextView tv_flag_status;
		TextView tv_flag;
		TextView tv_patient;
		TextView tv_tip;
	}
}
