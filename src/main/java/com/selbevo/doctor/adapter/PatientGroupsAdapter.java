/*
 * Lists patient groups, each row showing the group title and its id, and marks at most one row as
 * selected by swapping the title's background and text colours. setSelectedItem records the choice
 * in a SparseBooleanArray that getView reads by position. The adapter does not redraw itself, so
 * new colours appear only when the list calls getView again.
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
import com.selbevo.doctor.bean.PatientGroupName;

import java.util.ArrayList;
import java.util.List;

public class PatientGroupsAdapter extends BaseAdapter{
	private List<PatientGroupName> listitem = new ArrayList<PatientGroupName>();
	private Context context = null;
	public PatientGroupsAdapter(Context context, List<PatientGroupName> listitem){
		this.context = context;
		this.listitem = listitem;

		// Built here so that getView can read it from the first row on.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.patient_groupname,null);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			viewHolder.tv_groupid = (TextView)convertView.findViewById(R.id.tv_groupid);
			convertView.setTag(viewHolder);
		}else{

			viewHolder = (ViewHolder)convertView.getTag();
		}

		PatientGroupName item = listitem.get(position);
		// A position never passed to setSelectedItem reads as false and gets the unselected
		// colours.
		if(selected.get(position)){
			viewHolder.title.setBackgroundColor(context.getResources().getColor(R.color.all_green));
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.light_green));
		}
		else{
			viewHolder.title.setBackgroundColor(context.getResources().getColor(R.color.light_green));
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.all_green));
		}
		viewHolder.title.setText(item.getGroups());
		viewHolder.tv_groupid.setText(item.getGroupid());
		
		
		return convertView;
	}

	static class ViewHolder{
		TextView title;
		TextView tv_groupid;
	}


	/**
	 * Position to selected flag; at most one entry holds true.
	 */
	private SparseBooleanArray selected;
	/**
	 * Last selected position, or -1 before the first selection.
	 */
	private int old = -1;
	private boolean isSingle = true;  

	public void setSelectedItem(int select) {  
		// isSingle is true once an earlier selection exists, and that earlier position is then
		// cleared; for example, setSelectedItem(2) then setSelectedItem(5) leaves 2 false and 5
		// true.
		isSingle = old != -1;  
		if (isSingle) selected.put(old, false);  
		selected.put(select, true);  
		old = select;  
	}
}
