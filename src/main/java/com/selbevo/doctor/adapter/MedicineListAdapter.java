/*
 * Shows medicines with image, full name, spec, manufacturer and price. The three optional text
 * fields go through one helper that hides the view when the value is empty and otherwise shows it
 * with a fixed prefix. Images load through the adapter's BitmapUtils after the previous image is
 * cleared, so recycled rows never keep a stale picture. Rows use the same inflate-once,
 * reuse-holder pattern as the other lists.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.MedicineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表（浏览用）：图片、名称、规格、厂家、价格。
 */
public class MedicineListAdapter extends BaseAdapter {
	private List<MedicineItem> listitem = new ArrayList<MedicineItem>();
	private Context context = null;
	/**
	 * One loader per adapter, created with the adapter's context.
	 */
	private BitmapUtils bitmapUtils;

	public MedicineListAdapter(Context context, List<MedicineItem> listitem) {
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
					R.layout.item_medicine, null);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.tv_full_name = (TextView) convertView
					.findViewById(R.id.tv_full_name);
			viewHolder.tv_spec = (TextView) convertView
					.findViewById(R.id.tv_spec);
			viewHolder.tv_manufacturer = (TextView) convertView
					.findViewById(R.id.tv_manufacturer);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MedicineItem item = listitem.get(position);
		// The name is always shown, even when empty, unlike the optional fields below.
		viewHolder.tv_full_name.setText(item.getFull_name());
		// 空字段不显示
		showOrHide(viewHolder.tv_spec, "规格：", item.getSpec());
		showOrHide(viewHolder.tv_manufacturer, "厂家：", item.getManufacturer());
		showOrHide(viewHolder.tv_price, "￥", item.getPrice());
		// 复用的行先清掉上一张图片
		viewHolder.iv_image.setImageDrawable(null);
		String image = item.getImg();
		if (!TextUtils.isEmpty(image)) {
			// Loading starts only for a non-empty URL.
			bitmapUtils.display(viewHolder.iv_image, image);
		}
		return convertView;
	}

	/**
	 * Sets the visibility on both branches, so a row hidden for one medicine reappears for the
	 * next. For example, a price of "12.5" shows as "￥12.5", and a null price hides the view.
	 */
	private void showOrHide(TextView textView, String label, String value) {
		if (TextUtils.isEmpty(value)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(label + value);
		}
	}

	/**
	 * Caches the image and four text views.
	 */
	static class ViewHolder {
		ImageView iv_image;
		TextView tv_full_name;
		TextView tv_spec;
		TextView tv_manufacturer;
		TextView tv_price;
	}
}
