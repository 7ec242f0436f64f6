/*
 * Lists consultation rooms. Each row has an avatar, the consultation number, the date, the
 * patient, the content and a details link. The consultation number is both shown in tv_hz_no,
 * where the list's click handler reads it, and captured for the details link, which starts
 * ConsulListDetailActivity with it as the "hz_no" extra. Avatars load through a BitmapUtils
 * instance owned by the adapter. Every recycled row first has its image cleared, so rows without
 * an image URL show none.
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
import com.selbevo.doctor.ConsulListDetailActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.ConsulList;
import com.selbevo.doctor.myview.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊室列表。点击行由 ConsulListActivity 读 tv_hz_no 进入群聊；“详情”打开 ConsulListDetailActivity。
 */
public class ConsulListAdapter extends BaseAdapter {
	private List<ConsulList> listitem = new ArrayList<ConsulList>();
	private Context context = null;
	/**
	 * Created once in the constructor with the same context and shared by every row this adapter
	 * binds.
	 */
	private BitmapUtils bitmapUtils;

	public ConsulListAdapter(Context context, List<ConsulList> listitem) {
		this.context = context;
		this.listitem = listitem;
		this.bitmapUtils = new BitmapUtils(context);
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
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_consul_list, null);
			viewHolder.iv_img = (CircularImage) convertView
					.findViewById(R.id.iv_img);
			viewHolder.tv_hz_no = (TextView) convertView
					.findViewById(R.id.tv_hz_no);
			viewHolder.tv_hz_date = (TextView) convertView
					.findViewById(R.id.tv_hz_date);
			viewHolder.tv_patient = (TextView) convertView
					.findViewById(R.id.tv_patient);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ConsulList item = listitem.get(position);
		// Declared final so the details listener below can capture this row's consultation number.
		final String hz_no = item.getHz_no();
		viewHolder.tv_hz_no.setText(hz_no);
		viewHolder.tv_hz_date.setText(item.getHz_date());
		// A null patient shows the prefix alone rather than the text "null".
		viewHolder.tv_patient.setText("患者：" + (item.getPatient() == null ? "" : item.getPatient()));
		viewHolder.tv_content.setText(item.getContent());
		// 复用的行先清掉上一张头像
		viewHolder.iv_img.setImageDrawable(null);
		String image = item.getImg();
		// A null or empty URL leaves the image cleared above instead of starting a load.
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(viewHolder.iv_img, image);
		}
		// A new listener is set on every bind, so a recycled row opens the consultation it
		// currently shows.
		viewHolder.tv_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The detail screen gets the consultation number only through the "hz_no" extra
				// key set below.
				intent.setClass(context, ConsulListDetailActivity.class);
				intent.putExtra("hz_no", hz_no);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the views looked up once when the row is inflated.
	 */
	static class ViewHolder {
		CircularImage iv_img;
		TextView tv_hz_no;
		TextView tv_hz_date;
		TextView tv_patient;
		TextView tv_content;
		TextView tv_detail;
	}
}
