/*
 * Binds replies (BBSReply) into reused rows with avatar, name, content and reply time, and shows a
 * delete label only on the current user's own replies. A click on that label hands the reply id
 * and row position to the owning BBSReplyFragment, which performs the removal. The adapter keeps
 * no state beyond the list and helpers given at construction.
 */
package com.selbevo.doctor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.BBSActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.BBSReply;
import com.selbevo.doctor.fragment.BBSReplyFragment;
import com.selbevo.doctor.myview.CircularImage;
import com.selbevo.doctor.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class BbsReplyAdapter extends BaseAdapter {
	private List<BBSReply> listitem = new ArrayList<BBSReply>();
	private BBSActivity context = null;
	private BBSReplyFragment fragment = null;
	private BitmapUtils bitmapUtils;

	public BbsReplyAdapter(BBSActivity context,BBSReplyFragment fragment,
			List<BBSReply> listitem) {
		this.fragment = fragment;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbsreply_item, null);
			viewHolder.iv_user_img = (CircularImage) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_hf_time = (TextView) convertView
					.findViewById(R.id.tv_hf_time);
			viewHolder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A reused row may come from one of the user's own replies, so the delete label is
			// hidden first and shown again below only when ownership matches.
			viewHolder.tv_delete.setVisibility(View.GONE);
		}
		
		BBSReply item = listitem.get(position);
		String image = item.getUser_img();
		final String id = item.getId();
		String userid = item.getUserid();
		// 复用的行先清掉上一张头像
		viewHolder.iv_user_img.setImageDrawable(null);
		if (!TextUtils.isEmpty(image)) {
			 bitmapUtils.display(viewHolder.iv_user_img, image);
		}
		viewHolder.tv_user_name.setText(item.getUser_name());
		viewHolder.tv_content.setText(item.getContent());
		String hf_time = item.getHf_time();
		if (!TextUtils.isEmpty(hf_time)) {
			viewHolder.tv_hf_time.setText(hf_time);
		}
		// Ownership compares the reply's userid with the "uid" value from SPUtil; a null userid
		// throws NullPointerException here.
		if (userid.equals(SPUtil.getStringValue(context.getApplicationContext(), "uid"))) {
			viewHolder.tv_delete.setVisibility(View.VISIBLE);
		}
		// Bound again on each call so the captured id and position always belong to the reply
		// currently in this row.
		viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.delete(id, position);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	static class ViewHolder {
		CircularImage iv_user_img;
		TextView tv_user_name;
		TextView tv_content;
		TextView tv_hf_time;
		TextView tv_delete;
	}
}
