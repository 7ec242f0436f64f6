/*
 * Fills a grid with one cell per string in the caller's list. A cell whose string equals ADD shows
 * the add icon, and any other string is treated as a local image path and loaded through one
 * BitmapUtils instance owned by the adapter. Cells are recycled through a ViewHolder kept in the
 * view's tag, so each bind must set both views' visibility and clear the old image.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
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
 * 上传照片的宫格：本地图片路径，最后一项 "tianjia" 显示为添加格（点击由 PicUploadActivity 处理）。
 */
public class PicAdapter extends BaseAdapter {
	/**
	 * Checked as ADD.equals(path), so a null entry does not throw here and falls to the image
	 * branch.
	 */
	private static final String ADD = "tianjia";
	private List<String> listitem = new ArrayList<String>();
	private Context context = null;
	private BitmapUtils bitmapUtils;

	public PicAdapter(Context context, List<String> listitem) {
		this.context = context;
		// Keeps the caller's list itself, not a copy, so edits made by the caller appear after
		// notifyDataSetChanged.
		this.listitem = listitem;
		// One loader per adapter, shared by every cell it binds.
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
					R.layout.item_pic_upload, null);
			viewHolder.iv_pic = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			viewHolder.iv_add = (ImageView) convertView
					.findViewById(R.id.iv_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String path = listitem.get(position);
		// 复用的格先清掉上一张图片
		viewHolder.iv_pic.setImageDrawable(null);
		// Both branches set both visibilities because a recycled view may come from the other kind
		// of cell; a view last used as the add cell has iv_pic GONE and would stay blank if only
		// the add branch set visibility.
		if (ADD.equals(path)) {
			viewHolder.iv_pic.setVisibility(View.GONE);
			viewHolder.iv_add.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_add.setVisibility(View.GONE);
			viewHolder.iv_pic.setVisibility(View.VISIBLE);
			bitmapUtils.display(viewHolder.iv_pic, path);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;
		ImageView iv_add;
	}
}
