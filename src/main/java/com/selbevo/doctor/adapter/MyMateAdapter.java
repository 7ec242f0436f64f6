/*
 * Lists colleagues with avatar, name, title, a combined hospital and department line, and id. The
 * id and name sit in their own views so the list's click handler can read them from the row. The
 * hospital line is built from two possibly missing parts, so it never shows "null" or a stray
 * separator. Avatars are cleared and then loaded through the adapter's BitmapUtils.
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
import com.selbevo.doctor.bean.MyMateItem;
import com.selbevo.doctor.myview.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事列表。tv_id 存同事 id，tv_name 存显示名，点击行时由 MyColleagueActivity 读取。
 */
public class MyMateAdapter extends BaseAdapter {
	private List<MyMateItem> listitem = new ArrayList<MyMateItem>();
	private Context context = null;
	/**
	 * Created once with the context; it loads every row's avatar.
	 */
	private BitmapUtils bitmapUtils;

	public MyMateAdapter(Context context, List<MyMateItem> listitem) {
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
					R.layout.item_my_mate, null);
			viewHolder.iv_img = (CircularImage) convertView
					.findViewById(R.id.iv_img);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_dep_title = (TextView) convertView
					.findViewById(R.id.tv_dep_title);
			viewHolder.tv_hospital = (TextView) convertView
					.findViewById(R.id.tv_hospital);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyMateItem item = listitem.get(position);
		viewHolder.tv_name.setText(item.getName());
		viewHolder.tv_dep_title.setText(item.getDep_title());
		// 医院和科室合成一行
		String hospital = item.getHospital_name() == null ? "" : item.getHospital_name();
		String department = item.getFirst_department();
		if (!TextUtils.isEmpty(department)) {
			// For example, "A" and "B" give "A  B". An empty hospital gives just "B". No
			// department leaves the hospital alone, or "".
			hospital = TextUtils.isEmpty(hospital) ? department : hospital + "  " + department;
		}
		viewHolder.tv_hospital.setText(hospital);
		// The click handler reads the colleague id back from this view.
		viewHolder.tv_id.setText(item.getId());
		// 复用的行先清掉上一张头像
		viewHolder.iv_img.setImageDrawable(null);
		String image = item.getImg();
		if (!TextUtils.isEmpty(image)) {
			// A null or empty URL keeps the avatar cleared.
			bitmapUtils.display(viewHolder.iv_img, image);
		}
		return convertView;
	}

	/**
	 * Holds the five views found when the row is inflated.
	 */
	static class ViewHolder {
		CircularImage iv_img;
		TextView tv_name;
		TextView tv_dep_title;
		TextView tv_hospital;
		TextView tv_id;
	}
}
