/*
 * Binds wallet ledger entries into rows of type label, time, balance and signed amount. The label
 * and the amount text are worked out together from the type code, and for withdrawals also from
 * sk_state, before being set on the views. A null type is treated as a subsidy.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.WalletDetails;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {
	private List<WalletDetails> listitem = new ArrayList<WalletDetails>();
	private Context context = null;

	public WalletDetailsAdapter(Context context, List<WalletDetails> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.wallet_details_item, null);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			viewHolder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			viewHolder.tv_sn_cost = (TextView) convertView.findViewById(R.id.tv_sn_cost);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Works on local copies, so the stored item keeps its raw code and unsigned amount.
		WalletDetails item = listitem.get(position);
		String type = item.getType();
		String sn_cost = item.getSn_cost();
		String sk_state = item.getSk_state();

		// Codes 1 to 4 are income and get a plus sign. Any other non-null code, e.g. 6, shows the
		// raw code and an unsigned amount.
		if (type != null) {
			if (type.equals("1")) {
				type = "签约";
				sn_cost = "+" + sn_cost;
			} else if (type.equals("2")) {
				type = "会诊";
				sn_cost = "+" + sn_cost;
			} else if (type.equals("3")) {
				type = "血压计提成";
				sn_cost = "+" + sn_cost;
			} else if (type.equals("4")) {
				type = "药品提成";
				sn_cost = "+" + sn_cost;
			} else if (type.equals("5")) {
				// sk_state must be non-null here. For sk_state 1 and sn_cost 20 the amount reads
				// -20 followed by an in-progress note; state 2 gives -20; any other state leaves
				// 20 unsigned.
				type = "提现";
				if(sk_state.equals("1")){
					sn_cost = "-" + sn_cost + "  进行中...";
				}else if(sk_state.equals("2")){
					sn_cost = "-" + sn_cost;
				}
			}
		} else {
			// A null type gets the subsidy label and is counted as income.
			type = "补贴";
			sn_cost = "+" + sn_cost;
		}

		viewHolder.tv_type.setText(type);
		viewHolder.tv_create_time.setText(item.getCreate_time());
		// The balance gets a text prefix but never a sign.
		viewHolder.tv_balance.setText("余额：" + item.getBalance());
		viewHolder.tv_sn_cost.setText(sn_cost);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_type;
		TextView tv_create_time;
		TextView tv_balance;
		TextView tv_sn_cost;
	}

}
