/*
 * Fills diagnosis-history rows with a prescription name, a result and drug text, plus an optional
 * extra block held in a LinearLayout. Rows are recycled through a ViewHolder kept in the view tag.
 * The optional block appears only for items whose pres_hand text is non-empty.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.HisDiagnose;

import java.util.ArrayList;
import java.util.List;

public class HisDiagnoseAdapter extends BaseAdapter{
	protected static final String TAG = "MyOrderAdapter";
	private List<HisDiagnose> listitem = new ArrayList<HisDiagnose>();
	private Context context = null;
	public HisDiagnoseAdapter(Context context,List<HisDiagnose> listitem){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.his_diagnose_item, null);
			viewHolder.ll_pres_hand=(LinearLayout) convertView.findViewById(R.id.ll_pres_hand);
			viewHolder.tv_pres_hand = (TextView) convertView.findViewById(R.id.tv_pres_hand);
			viewHolder.tv_pres_name = (TextView) convertView.findViewById(R.id.tv_pres_name);
			viewHolder.tv_pres_result = (TextView) convertView.findViewById(R.id.tv_pres_result);
			viewHolder.tv_drugs = (TextView) convertView.findViewById(R.id.tv_drugs);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the previous item's pres_hand block, so it is hidden
			// here before rebinding. The branch below then sets it again for the new item.
			viewHolder.ll_pres_hand.setVisibility(View.GONE);
		}
		HisDiagnose item = listitem.get(position);
		viewHolder.tv_pres_name.setText(item.getPres_name());
		viewHolder.tv_pres_result.setText(item.getPres_result());
		viewHolder.tv_drugs.setText(item.getDrugs());
		String  pres_hand = item.getPres_hand();
		// An empty or null pres_hand hides the whole LinearLayout rather than leaving an empty
		// text in view.
		if(!TextUtils.isEmpty(pres_hand)){
			viewHolder.ll_pres_hand.setVisibility(View.VISIBLE);
			viewHolder.tv_pres_hand.setText(pres_hand);
		}else{
			viewHolder.ll_pres_hand.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the five child views, found once per inflated row, so that rebinding a recycled row
	 * needs no repeated findViewById lookups.
	 */
	static class ViewHolder {
		LinearLayout ll_pres_hand;
		TextView tv_pres_hand;
		TextView tv_pres_name;
		TextView tv_pres_result;
		TextView tv_drugs;
	}
}
