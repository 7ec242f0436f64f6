/*
 * Shows a list of ready-made strings, one per recipe line. It styles the final row differently
 * when that row holds the add-entry text. The caller builds the strings and decides whether to
 * append the add entry. The adapter only checks the last position against the sentinel. Every
 * style property is set on both branches, because ListView recycles rows freely between positions.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevo.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方列表，每行是调用方拼好的文字；可编辑时最后一行是“连续添加”（添加入口，点击由调用方处理）。
 */
public class DoctorRecipeAdapter extends BaseAdapter {
	/**
	 * The caller must append exactly this text as the last item for the add row to be recognized.
	 */
	private static final String ADD = "连续添加";
	private List<String> listitem = new ArrayList<String>();
	private Context context = null;

	public DoctorRecipeAdapter(Context context, List<String> listitem) {
		this.context = context;
		this.listitem = listitem;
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
					R.layout.item_recipe, null);
			viewHolder.tv_recipe = (TextView) convertView
					.findViewById(R.id.tv_recipe);
			viewHolder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String text = listitem.get(position);
		viewHolder.tv_recipe.setText(text);
		// 最后一行“连续添加”居中、绿色、无箭头；其余为药品行
		if (position == listitem.size() - 1 && ADD.equals(text)) {
			viewHolder.tv_recipe.setGravity(Gravity.CENTER);
			viewHolder.tv_recipe.setTextColor(context.getResources().getColor(R.color.all_green));
			viewHolder.iv_arrow.setVisibility(View.GONE);
		} else {
			// Gravity, color and arrow are all reset here, because a recycled add row may come
			// back for a medicine line.
			viewHolder.tv_recipe.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			viewHolder.tv_recipe.setTextColor(0xff333333);
			viewHolder.iv_arrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the text and arrow views found at inflation.
	 */
	static class ViewHolder {
		TextView tv_recipe;
		ImageView iv_arrow;
	}
}
