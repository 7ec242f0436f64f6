/*
 * Binds each forum post (BBSItem) into a reused list row with author avatar, name, content, time,
 * reply count and an optional picture grid. Clicks inside a row go outward: the delete label calls
 * back into the owning BBSMainFragment, the reply count pushes a BBSReplyFragment onto the
 * activity's fragment back stack, and a grid picture opens ViewPagerActivity. The adapter stores
 * the caller's list object itself, so whoever changes that list must call notifyDataSetChanged
 * afterwards.
 */
package com.selbevo.doctor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.R;
import com.selbevo.doctor.ViewPagerActivity;
import com.selbevo.doctor.bean.BBSItem;
import com.selbevo.doctor.fragment.BBSMainFragment;
import com.selbevo.doctor.fragment.BBSReplyFragment;
import com.selbevo.doctor.myview.CircularImage;
import com.selbevo.doctor.myview.MyGridView;
import com.selbevo.doctor.utils.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BbsMainAdapter extends BaseAdapter {
	private List<BBSItem> listitem = new ArrayList<BBSItem>();
	private Activity context = null;
	private BBSMainFragment fragment;
	private BitmapUtils bitmapUtils;

	public BbsMainAdapter(Activity context, BBSMainFragment fragment,
			List<BBSItem> listitem) {
		this.fragment = fragment;
		this.context = context;
		this.listitem = listitem;
		// One BitmapUtils per adapter loads every avatar in the list into its view by URL string.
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
		// Ids are plain positions, so they shift whenever an earlier item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and findViewById run only for a fresh row; the holder saved as the tag lets
		// reused rows skip both.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbslist_item, null);
			viewHolder.iv_user_img = (CircularImage) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.gridView = (MyGridView) convertView
					.findViewById(R.id.gridView);
			viewHolder.tv_fb_time = (TextView) convertView
					.findViewById(R.id.tv_fb_time);
			viewHolder.tv_hf_nums = (TextView) convertView
					.findViewById(R.id.tv_hf_nums);
			viewHolder.tv_del = (TextView) convertView
					.findViewById(R.id.tv_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A reused row may still show the grid or delete label from an earlier post, so both
			// are hidden here and shown again below only when this post needs them.
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.tv_del.setVisibility(View.GONE);
		}
		BBSItem item = listitem.get(position);
		final String id = item.getId();
		String userid = item.getUserid();
		String image = item.getUser_img();
		// 复用的行先清掉上一张头像
		viewHolder.iv_user_img.setImageDrawable(null);
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(viewHolder.iv_user_img, image);
		}
		viewHolder.tv_user_name.setText(item.getUser_name());
		viewHolder.tv_content.setText(item.getContent());

		String fb_time = item.getFb_time();
		if (!TextUtils.isEmpty(fb_time)) {
			viewHolder.tv_fb_time.setText(fb_time);
		}
		viewHolder.tv_hf_nums.setText(item.getHf_nums());
		final List<String> img = item.getImg();
		// A null or empty picture list keeps the grid hidden; otherwise a new PicGvAdapter is
		// built on every bind.
		if (img != null && img.size() > 0) {
			viewHolder.gridView.setVisibility(View.VISIBLE);
			viewHolder.gridView.setAdapter(new PicGvAdapter(context, img));
		}
		// The delete label appears only when the post's userid equals the "uid" value read through
		// SPUtil; userid must be non-null because equals is called on it.
		if (userid.equals(SPUtil.getStringValue(context.getApplicationContext(), "uid"))) {
			viewHolder.tv_del.setVisibility(View.VISIBLE);
		}
		
		// Listeners are attached again on every bind so the captured id and position belong to the
		// post now shown, not to the post the row was first built for.
		viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.delete(id,position);
			}
		});

		viewHolder.tv_hf_nums.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Passes the post id as "mid" and its list position as "position"; the fragment is
				// added over R.id.view instead of replacing it, and addToBackStack lets Back
				// remove it.
				Fragment replyFragment = new BBSReplyFragment();
				Bundle args = new Bundle();
				args.putString("mid", id);
				args.putInt("position", position);
				replyFragment.setArguments(args);
				FragmentManager fragmentManager = context.getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.add(R.id.view, replyFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the tapped picture's index in the grid, shadowing the row
				// position, so the "item" extra opens the viewer at that picture. The list is cast
				// to Serializable for "piclist", which throws ClassCastException if its class is
				// not serializable.
				Intent intent = new Intent(context, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) img);
				Bundle bundle = new Bundle();
				bundle.putInt("item", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so binding a reused row needs no lookups.
	 */
	static class ViewHolder {
		CircularImage iv_user_img;
		TextView tv_user_name;
		TextView tv_content;
		MyGridView gridView;
		TextView tv_fb_time;
		TextView tv_hf_nums;
		TextView tv_del;
	}
}
