/*
 * Binds subsidy records into rows showing the amount, the id, the creation date with the remaining
 * frozen days, and a transfer button. The owning MySubsidyActivity serves as both the inflation
 * context and the transfer handler. Tapping the button on a row whose days count has reached zero
 * calls transfer with that record's id, while a still-frozen row only shows a toast.
 */
package com.selbevo.doctor.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.MySubsidyActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.Subsidy;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SubsidyAdapter extends BaseAdapter {
	private List<Subsidy> listitem = new ArrayList<Subsidy>();
	private MySubsidyActivity context = null;
	
	public SubsidyAdapter(MySubsidyActivity context, List<Subsidy> listitem) {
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

	/**
	 * NewApi is suppressed for View.setBackground, which the platform added in API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.subsidy_item, null);
			viewHolder.tv_fc_cost = (TextView) convertView.findViewById(R.id.tv_fc_cost);
			viewHolder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);
			viewHolder.tv_transfer = (TextView) convertView.findViewById(R.id.tv_transfer);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Subsidy item = listitem.get(position);
		// Final so that the click listener below reads the same days value the row was styled
		// with.
		final int days = item.getDays();
		
		// The amount always gets a plus sign because every subsidy row is income.
		viewHolder.tv_fc_cost.setText("+"+item.getFc_cost());
		viewHolder.tv_id.setText(item.getId());
		// Zero and negative counts both take the else branch, which prints 0 remaining days and
		// uses the active button drawable.
		if(days>0){
			viewHolder.tv_create_date.setText(item.getCreate_date() + "（冻结剩余"+days+"天）");
			viewHolder.tv_transfer.setBackground(context.getResources().getDrawable(R.drawable.common_button_grey));
		}else{
			viewHolder.tv_create_date.setText(item.getCreate_date() + "（冻结剩余0天）");
			viewHolder.tv_transfer.setBackground(context.getResources().getDrawable(R.drawable.common_button));
		}
		// A new listener is set on every bind, so a recycled row never acts on the record it
		// showed earlier.
		viewHolder.tv_transfer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(days>0){
					ToastUtil.showToast(context.getApplicationContext(), "冻结期限未到，不能转出");
				}else{
					context.transfer(item.getId());
				}
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView tv_fc_cost;
		TextView tv_create_date;
		TextView tv_transfer;
		TextView tv_id;
	}

}
