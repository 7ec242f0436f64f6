/*
 * Shows patient messages with avatar, name, optional type tag, content, date, reply count and id.
 * Fields that may be absent get defaults or are hidden. Every visibility change is reversed on the
 * other branch, because rows are recycled across positions. Avatars load through the adapter's own
 * BitmapUtils after the previous image is cleared. The id is stored in tv_id for the click
 * handler.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.LeaveMsgItem;
import com.selbevo.doctor.myview.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者留言列表。tv_id 存留言 id，点击行时由 LeaveMessageActivity 读取。
 */
public class LeaveMsgAdapter extends BaseAdapter {
	private List<LeaveMsgItem> listitem = new ArrayList<LeaveMsgItem>();
	private Context context = null;
	/**
	 * Created once with the adapter's context and shared by all rows for avatar loading.
	 */
	private BitmapUtils bitmapUtils;

	public LeaveMsgAdapter(Context context, List<LeaveMsgItem> listitem) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_leave_msg, null);
			viewHolder.iv_user_img = (CircularImage) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.tv_type_name = (TextView) convertView
					.findViewById(R.id.tv_type_name);
			viewHolder.tv_card_content = (TextView) convertView
					.findViewById(R.id.tv_card_content);
			viewHolder.tv_add_date = (TextView) convertView
					.findViewById(R.id.tv_add_date);
			viewHolder.tv_reply_num = (TextView) convertView
					.findViewById(R.id.tv_reply_num);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LeaveMsgItem item = listitem.get(position);
		viewHolder.tv_user_name.setText(item.getUser_name());
		String type_name = item.getType_name();
		// 没有类型时不显示类型标签
		if (TextUtils.isEmpty(type_name)) {
			// GONE rather than INVISIBLE, so the missing tag takes up no space in the row.
			viewHolder.tv_type_name.setVisibility(View.GONE);
		} else {
			// Visibility is restored because this recycled row may have had the tag hidden for an
			// earlier message.
			viewHolder.tv_type_name.setVisibility(View.VISIBLE);
			viewHolder.tv_type_name.setText(type_name);
		}
		viewHolder.tv_card_content.setText(item.getCard_content());
		viewHolder.tv_add_date.setText(item.getAdd_date());
		String reply_num = item.getReply_num();
		// A null or empty count shows as zero, e.g. null gives "回复 0" and "3" gives "回复 3".
		viewHolder.tv_reply_num.setText("回复 " + (TextUtils.isEmpty(reply_num) ? "0" : reply_num));
		// The click handler recovers the message id from this view.
		viewHolder.tv_id.setText(item.getId());
		// 复用的行先清掉上一张头像
		viewHolder.iv_user_img.setImageDrawable(null);
		String image = item.getUser_img();
		// A null or empty URL leaves the cleared avatar in place.
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(viewHolder.iv_user_img, image);
		}
		return convertView;
	}

	/**
	 * Holds the seven views looked up at inflation.
	 */
	static class ViewHolder {
		CircularImage iv_user_img;
		TextView tv_user_name;
		TextView tv_type_name;
		TextView tv_card_content;
		TextView tv_add_date;
		TextView tv_reply_num;
		TextView tv_id;
	}
}
