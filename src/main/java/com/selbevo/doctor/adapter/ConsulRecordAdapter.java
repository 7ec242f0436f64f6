/*
 * Shows consultation records with number, date, patient, an is_major text, a source-type badge and
 * a patient avatar. The raw source code is written to one view while a translated label and colour
 * go to the badge. Tapping the avatar opens PatientDetailsActivity for that record's patient uuid,
 * and avatars are loaded through a BitmapUtils owned by the adapter.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.PatientDetailsActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.ConsulRecord;
import com.selbevo.doctor.myview.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class ConsulRecordAdapter extends BaseAdapter {
	protected static final String TAG = "ConsulRecordAdapter";
	private List<ConsulRecord> listitem = new ArrayList<ConsulRecord>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	public ConsulRecordAdapter(Context context,
			List<ConsulRecord> listitem) {
		this.context = context;
		this.listitem = listitem;
		this.bitmapUtils= new BitmapUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.consulrecord_item, null);
			viewHolder.tv_hz_no = (TextView) convertView
					.findViewById(R.id.tv_hz_no);
			viewHolder.tv_hz_date = (TextView) convertView
					.findViewById(R.id.tv_hz_date);
			viewHolder.tv_patient = (TextView) convertView
					.findViewById(R.id.tv_patient);
			viewHolder.tv_source_c = (TextView) convertView
					.findViewById(R.id.tv_source_c);
			viewHolder.tv_is_major = (TextView) convertView
					.findViewById(R.id.tv_is_major);
			viewHolder.tv_source_c_num = (TextView) convertView
					.findViewById(R.id.tv_source_c_num);
			viewHolder.iv_img = (CircularImage) convertView
					.findViewById(R.id.iv_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Only the badge needs resetting on reuse: it is hidden here and shown again below
			// only when the record has a source code.
			viewHolder.tv_source_c.setVisibility(View.GONE);
		}
		ConsulRecord item = listitem.get(position);
		viewHolder.tv_hz_no.setText(item.getHz_no());
		viewHolder.tv_hz_date.setText(item.getHz_date());
		viewHolder.tv_patient.setText("患者：" + item.getPatient());

		String source_c = item.getSource_c();
		// The untranslated code goes to tv_source_c_num before source_c is overwritten with a
		// label below.
		viewHolder.tv_source_c_num.setText(source_c);
		// Code "1" becomes a blue badge with one label and "2" a yellow badge with another; any
		// other non-empty code is shown as it stands on whatever background the view already has.
		// An empty or null code keeps a reused row's badge hidden, although setText still runs
		// with that value.
		if (!TextUtils.isEmpty(source_c)) {
			viewHolder.tv_source_c.setVisibility(View.VISIBLE);
			if(source_c.equals("1")){
				source_c = "专业会诊";
				viewHolder.tv_source_c.setBackgroundColor(context.getResources().getColor(R.color.blue));
			}
			else if(source_c.equals("2")){
				viewHolder.tv_source_c.setBackgroundColor(context.getResources().getColor(R.color.yellow));
				source_c = "便捷会诊";
			}
		}
		
		viewHolder.tv_source_c.setText(source_c);

		viewHolder.tv_is_major.setText(item.getIs_major());
		
		final String image = item.getImg();
		final String patient_uuid=item.getPatient_uuid();
		// 复用的行先清掉上一张头像
		viewHolder.iv_img.setImageDrawable(null);
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(viewHolder.iv_img, image);
		}
		// The uuid is captured per bind and sent as the "searchid" extra; the intent's target is
		// set with the application context, while startActivity runs on the adapter's own context.
		viewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context.getApplicationContext(), PatientDetailsActivity.class);
				intent.putExtra("searchid", patient_uuid);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views, found once at inflation.
	 */
	static class ViewHolder {
		TextView tv_hz_no;
		TextView tv_hz_date;
		TextView tv_patient;
		TextView tv_source_c;
		TextView tv_is_major;
		TextView tv_source_c_num;
		CircularImage iv_img;
	}
}
