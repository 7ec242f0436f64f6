/*
 * Fills a grid with one image per string in the caller's list, treating each string as an image
 * address loaded through a shared BitmapUtils. Recycled cells reuse the ViewHolder stored in the
 * view tag, and the image is cleared before each bind so an empty entry shows a blank cell instead
 * of the previous picture.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片宫格，每项是一张图片的网址（照片详情、论坛帖子里的图片）。
 */
public class PicGvAdapter extends BaseAdapter {
	private List<String> listitem = new ArrayList<String>();
	private Context context = null;
	private BitmapUtils bitmapUtils;

	public PicGvAdapter(Context context, List<String> listitem) {
		this.context = context;
		// Keeps the caller's list itself, so its later edits show once the adapter is notified.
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
					R.layout.item_pic_gv, null);
			viewHolder.iv_pic = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 复用的格先清掉上一张图片
		viewHolder.iv_pic.setImageDrawable(null);
		String url = listitem.get(position);
		// TextUtils.isEmpty is true for both null and "", so such entries skip loading and stay
		// blank after the clear above.
		if (!TextUtils.isEmpty(url)) {
			bitmapUtils.display(viewHolder.iv_pic, url);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;
	}
}
