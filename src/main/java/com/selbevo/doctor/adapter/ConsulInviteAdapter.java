/*
 * Lists consultation invitations, each row showing its number, date and patient plus an agree
 * label. Tapping agree passes that row's consultation number to
 * ConsulInviteActivity.intentToSetting, which is why the adapter takes that activity type rather
 * than a plain Context.
 */
package com.selbevo.doctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.ConsulInviteActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.ConsulInvite;

import java.util.ArrayList;
import java.util.List;

public class ConsulInviteAdapter extends BaseAdapter {
	private List<ConsulInvite> listitem = new ArrayList<ConsulInvite>();
	private ConsulInviteActivity context = null;

	public ConsulInviteAdapter(ConsulInviteActivity context,List<ConsulInvite> listitem) {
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
			convertView=LayoutInflater.from(context).inflate(R.layout.consulinvite_item, null);
			viewHolder.tv_hz_no=(TextView) convertView.findViewById(R.id.tv_hz_no);
			viewHolder.tv_hz_date=(TextView) convertView.findViewById(R.id.tv_hz_date);
			viewHolder.tv_patient=(TextView) convertView.findViewById(R.id.tv_patient);
			viewHolder.tv_agree=(TextView) convertView.findViewById(R.id.tv_agree);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		ConsulInvite item=listitem.get(position);
		final String consulNum=item.getHz_no();
		viewHolder.tv_hz_no.setText(consulNum);
		viewHolder.tv_hz_date.setText(item.getHz_date());
		viewHolder.tv_patient.setText("患者："+item.getPatient());
		// The listener is replaced on every bind, so a recycled row's agree label always reports
		// the number of the invite it now shows, held in the final consulNum.
		viewHolder.tv_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.intentToSetting(consulNum);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views found once per inflated row.
	 */
	static class ViewHolder {
		TextView tv_hz_no;
		TextView tv_hz_date;
		TextView tv_patient;
		TextView tv_agree;
	}
}
