/*
 * Backs the sub-level medicine list, inflating its own row layout and filling each row's name and
 * para text from a MedicineMain entry. Selection is tracked per position in a sparse map and moved
 * with setSelectedItem. setIsSubAdapter decides the background of unselected rows. Neither call
 * refreshes the list, so the caller must trigger a redraw to see the change. The list is held by
 * reference, so outside edits show up in the count and in the rows.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.MedicineMain;

import java.util.ArrayList;
import java.util.List;

public class SearchMedicineAdapterSub extends BaseAdapter {

	private List<MedicineMain> listitem = new ArrayList<MedicineMain>();
	private Context context = null;
	/**
	 * Position-to-selected map; a missing key counts as unselected.
	 */
	private SparseBooleanArray selected;  
	private boolean isSingle = true;
	private boolean isSubAdapter = false;
	/**
	 * Previous selection, or -1 when nothing has been selected yet.
	 */
	private int old =-1;

	public SearchMedicineAdapterSub(Context context, List<MedicineMain> listitem) {
		this.context = context;
		this.listitem = listitem;
		selected = new SparseBooleanArray();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_medicine_sub_item, null);
			viewHolder.tv_leftline = (TextView) convertView.findViewById(R.id.tv_leftline);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_para = (TextView) convertView.findViewById(R.id.tv_para);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MedicineMain medicineMain = listitem.get(position);
		
		// Styling is reset in both branches so a reused convertView drops the look of its previous
		// row.
		if (selected.get(position)) {
            convertView.setBackgroundResource(R.drawable.fenlei_left_background_select);
            viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.all_green));
            viewHolder.tv_leftline.setVisibility(View.VISIBLE);
        } else {
        	// When set, selected and unselected rows share one background; the text colour and the
        	// left line alone show which row is chosen.
        	if(isSubAdapter){
        		convertView.setBackgroundResource(R.drawable.fenlei_left_background_select);
        	}else{
        		convertView.setBackgroundResource(R.drawable.fenlei_left_background);
        	}
            viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.tv_leftline.setVisibility(View.GONE);
        }

		viewHolder.tv_name.setText(medicineMain.getValue());
		viewHolder.tv_para.setText(medicineMain.getPara());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_leftline;
		TextView tv_name;
		TextView tv_para;
	}
	
	public void setIsSubAdapter(boolean isSubAdapter) {
		this.isSubAdapter = isSubAdapter;
	}
	
	/**
	 * Clears the old position before marking the new one. The first call, with old still at -1,
	 * only marks. Selecting 2 twice leaves 2 true, because the put of false is followed by a put
	 * of true.
	 */
	public void setSelectedItem(int select) {
		isSingle = old != -1;
        if (isSingle) {
            selected.put(old, false);
        }
        selected.put(select, true);
        old = select;
    }

}
