/*
 * Shows one blood-pressure history entry per row: the systolic value, "/" plus the diastolic
 * value, the resting heart rate with a unit suffix, and a line joining the editor's name with a
 * trimmed add_time. It has no click handling and no reset on reuse, because each bind overwrites
 * all four views.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.BloodHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class BloodHistoryAdapter extends BaseAdapter {
	private List<BloodHistoryItem> listitem = new ArrayList<BloodHistoryItem>();
	private Context context = null;

	public BloodHistoryAdapter(Context context, List<BloodHistoryItem> listitem) {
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
			convertView=LayoutInflater.from(context).inflate(R.layout.bloodhistory_item, null);
			viewHolder.tv_add_time=(TextView) convertView.findViewById(R.id.tv_add_time);
			viewHolder.tv_systolic_pressure=(TextView) convertView.findViewById(R.id.tv_systolic_pressure);
			viewHolder.tv_diastolic_pressure=(TextView) convertView.findViewById(R.id.tv_diastolic_pressure);
			viewHolder.tv_resting_heart_rate=(TextView) convertView.findViewById(R.id.tv_resting_heart_rate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		BloodHistoryItem item=listitem.get(position);
		viewHolder.tv_systolic_pressure.setText(item.getSystolic_pressure());
		// Prefixing "/" lets the two views read as one systolic/diastolic pair side by side.
		viewHolder.tv_diastolic_pressure.setText("/"+item.getDiastolic_pressure());
		viewHolder.tv_resting_heart_rate.setText(item.getResting_heart_rate()+"次");
		
		String time=item.getAdd_time();
		// substring(5, length-3) drops the first five and last three characters; a 19-character
		// time keeps characters 5 to 15, eleven in all. A time shorter than eight characters
		// throws StringIndexOutOfBoundsException, and a null time throws NullPointerException.
		viewHolder.tv_add_time.setText("测量人："+item.getEditor()+"  "+time.substring(5, time.length()-3));
		return convertView;
	}
	static class ViewHolder {
		TextView tv_add_time;
		TextView tv_systolic_pressure;
		TextView tv_diastolic_pressure;
		TextView tv_resting_heart_rate;
	}
}
