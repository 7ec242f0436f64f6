/*
 * Shows a message thread as chat rows, with each message drawn either on the right beside the
 * doctor_img avatar or on the left beside the user_img avatar. The side is chosen by comparing the
 * message's uid with the uid saved through SPUtil. Both avatar URLs are fixed when the adapter is
 * built. Because rows are recycled, getView first hides both sides and then reveals only the
 * matching one. Tapping the left avatar opens PatientDetailsActivity for that message's uid.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.PatientDetailsActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.LeaveMsgDetailsItem;
import com.selbevo.doctor.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgDetalsAdapter extends BaseAdapter {
	
	private Context context = null;
 
	private LayoutInflater inflater;
	private List<LeaveMsgDetailsItem> list = new ArrayList<LeaveMsgDetailsItem>();
	private BitmapUtils bitmapUtils;
	/**
	 * Avatar URLs for the right and left sides. An empty value leaves that avatar unloaded.
	 */
	private String doctor_img = "";
	private String user_img = "";
	
	public LeaveMsgDetalsAdapter(Context context, List<LeaveMsgDetailsItem> list,String doctor_img,String user_img) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.doctor_img = doctor_img;
		this.user_img = user_img;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_lv_item, null);
			holder = new ViewHolder();
			holder.l_iv_head = (ImageView) convertView.findViewById(R.id.l_iv_head);
			holder.l_tv_reply_content = (Button) convertView.findViewById(R.id.l_tv_reply_content);
			holder.r_iv_head = (ImageView) convertView.findViewById(R.id.r_iv_head);
			holder.r_tv_reply_content = (TextView) convertView.findViewById(R.id.r_tv_reply_content);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Hiding all four side views makes a recycled row start blank. Without this, a row
			// reused from a right-side message would keep its right bubble when bound to a
			// left-side one.
			holder.l_iv_head.setVisibility(View.GONE);
			holder.l_tv_reply_content.setVisibility(View.GONE);
			holder.r_iv_head.setVisibility(View.GONE);
			holder.r_tv_reply_content.setVisibility(View.GONE);
		}

		final LeaveMsgDetailsItem itemBean = list.get(position);
		holder.tv_date.setText(itemBean.getDate());
		final String uid = itemBean.getUid();
		// The stored uid is read on every row. A message whose uid matches it goes on the right,
		// and any other uid goes on the left.
		String storeuid = SPUtil.getStringValue(context, "uid");
		if (uid.equals(storeuid)) {
			holder.r_iv_head.setVisibility(View.VISIBLE);
			holder.r_tv_reply_content.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(doctor_img)){
				bitmapUtils.display(holder.r_iv_head, doctor_img);
			}
			holder.r_tv_reply_content.setText(itemBean.getReply_content());
			
		}else{
			holder.l_iv_head.setVisibility(View.VISIBLE);
			holder.l_tv_reply_content.setVisibility(View.VISIBLE);
			holder.l_tv_reply_content.setText(itemBean.getReply_content());
			
			if(!TextUtils.isEmpty(user_img)){
				bitmapUtils.display(holder.l_iv_head, user_img);
			}
			
		}

		// The listener is attached on every row, but the left avatar is visible only for left-side
		// messages. It passes that message's uid as the searchid extra.
		holder.l_iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context.getApplicationContext(), PatientDetailsActivity.class);
				intent.putExtra("searchid", uid);
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView l_iv_head;
		Button l_tv_reply_content;
		ImageView r_iv_head;
		TextView r_tv_reply_content;
		TextView tv_date;
	}
}
