/*
 * Binds a list of medicine entries into rows that show each entry's value and para text, styling
 * every row from a map of selected positions. The caller passes its list by reference and keeps
 * it; the adapter does not copy it. setSelectedItem moves the highlight and setIsSubAdapter
 * changes how unselected rows look. Both only take effect when rows are next bound, so the list
 * must redraw afterwards.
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

public class SearchMedicineAdapterMain extends BaseAdapter {

	private List<MedicineMain> listitem = new ArrayList<MedicineMain>();
	private Context context = null;
	/**
	 * Maps a row position to its selected state; any position never put reads as false.
	 */
	private SparseBooleanArray selected;  
	private boolean isSingle = true;
	private boolean isSubAdapter = false;
	/**
	 * Holds the last selected position, or -1 before any selection, so the first call has nothing
	 * to clear.
	 */
	private int old =-1;

	public SearchMedicineAdapterMain(Context context, List<MedicineMain> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.search_medicine_main_item, null);
			viewHolder.tv_leftline = (TextView) convertView.findViewById(R.id.tv_leftline);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_para = (TextView) convertView.findViewById(R.id.tv_para);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MedicineMain medicineMain = listitem.get(position);
		
		// Every branch sets the background, the text colour and the line visibility, because a
		// recycled row may still carry the styling of the position it showed before.
		if (selected.get(position)) {
            convertView.setBackgroundResource(R.drawable.fenlei_left_background_select);
            viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.all_green));
            viewHolder.tv_leftline.setVisibility(View.VISIBLE);
        } else {
        	// In this mode unselected rows also get the selected background, so only the green
        	// name and the visible left line mark the selection.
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
	 * Keeps at most one true entry. For example, calls with 3 and then 5 first put 3 true, then
	 * put 3 false and 5 true, leaving old at 5.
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
