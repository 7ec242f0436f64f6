/*
 * Lists appointment orders. Each row shows an avatar, a name, an apply date, an optional agreed
 * time, the user id, a status button and a video button. The adapter must be built with a
 * MyOrderActivity, because the constructor casts to it and the video button writes that activity's
 * facetimeName and progressbar and calls its callingRequest. The status string picks the status
 * button's text and colour and decides what both buttons do. Statuses 0 and 2 open
 * ReplyOrderActivity, only status 2 starts a video call, and statuses 0 and 1 show a toast
 * instead.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.MyOrderActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.ReplyOrderActivity;
import com.selbevo.doctor.bean.MyOrderItem;
import com.selbevo.doctor.myview.CircularImage;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	
	protected static final String TAG = "MyOrderAdapter";
	private List<MyOrderItem> listitem = new ArrayList<MyOrderItem>();
	private MyOrderActivity context = null;
	private BitmapUtils bitmapUtils;
	public MyOrderAdapter(Context context, List<MyOrderItem> listitem) {
		// Passing any other Context type fails here with a ClassCastException.
		this.context = (MyOrderActivity) context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.myorder_item, null);
			viewHolder.iv_face = (CircularImage) convertView.findViewById(R.id.iv_face);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_apply_date = (TextView) convertView.findViewById(R.id.tv_apply_date);
			viewHolder.tv_begin_date = (TextView) convertView.findViewById(R.id.tv_begin_date);
			viewHolder.tv_user_id=(TextView)convertView.findViewById(R.id.tv_user_id);
			viewHolder.tv_submit = (TextView) convertView.findViewById(R.id.tv_submit);
			viewHolder.tv_vedio = (TextView) convertView.findViewById(R.id.tv_vedio);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may carry the grey expired style and an old agreed time. The default
			// button background, white text and an empty time are therefore restored before
			// binding.
			viewHolder.tv_submit.setBackgroundResource(R.drawable.common_button);
			viewHolder.tv_submit.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.tv_begin_date.setText("");
		}
		final MyOrderItem item = listitem.get(position);
		
		String image = item.getImage();
		final String name = item.getName();
		// 复用的行先清掉上一张头像
		viewHolder.iv_face.setImageDrawable(null);
		if(!TextUtils.isEmpty(image)){
			bitmapUtils.display(viewHolder.iv_face, image);
		}
		viewHolder.tv_name.setText(name);
		viewHolder.tv_apply_date.setText(item.getApply_date());
		
		String begintime = item.getBegin_date();
		final String status = item.getStatus();
		String statusStr="";
		// Status 0 labels the button 接受. Status 1 shows 已过期 in grey on white. Status 2 shows 设置时间,
		// plus the agreed time when one is present. Any other status leaves the label empty and
		// both buttons inactive.
		if(status.equals("0")){
			statusStr = "接受";
		}else if (status.equals("1")){
			statusStr ="已过期";
			viewHolder.tv_submit.setBackgroundResource(R.color.white);
			viewHolder.tv_submit.setTextColor(context.getResources().getColor(R.color.Grey));
		}else if (status.equals("2")){
			statusStr = "设置时间";
			if(!TextUtils.isEmpty(begintime)){
				viewHolder.tv_begin_date.setText("约定时间："+begintime);
			}
		}
		
		final String userid=item.getUser_id();
		viewHolder.tv_submit.setText(statusStr);
		viewHolder.tv_user_id.setText(userid);
		final String id = item.getId();
		final String intenttime = item.getBegin_date();
		viewHolder.tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(status.equals("0")){
					Intent intent = new Intent();
					intent.setClass(context.getApplicationContext(), ReplyOrderActivity.class);
					intent.putExtra("id", id);
					// A pending order sends an empty intenttime, while status 2 sends its stored
					// begin date to ReplyOrderActivity.
					intent.putExtra("intenttime", "");
					context.startActivity(intent);
				}else if (status.equals("2")){
					Intent intent = new Intent();
					intent.setClass(context.getApplicationContext(), ReplyOrderActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("intenttime", intenttime);
					context.startActivity(intent);
				}	
			}
		});
		
		
		viewHolder.tv_vedio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(status.equals("0")){
					ToastUtil.showToast(context.getApplicationContext(), "您还没有接受预约，无法进行视频通话！");
				}else if (status.equals("1")){
					ToastUtil.showToast(context.getApplicationContext(), "预约已过期，无法进行视频通话！");
				}else if (status.equals("2")){
					Log.i(TAG, "****************************传递过去的被呼叫的名字是="+name);
					// The callee's name is stored on the activity and its progress indicator is
					// shown before callingRequest is started with the order's user id.
					context.facetimeName = name;
					context.progressbar.showWithStatus("正在处理...");
					context.callingRequest(userid);
				}	
			}
		});	
		return convertView;
	}

	static class ViewHolder {
		CircularImage iv_face;
		TextView tv_name;
		TextView tv_apply_date;
		TextView tv_begin_date;
		TextView tv_user_id;
		TextView tv_submit;
		TextView tv_vedio;
	}
}
