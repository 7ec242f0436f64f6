/*
 * Lists patients' contract requests. Each row shows an avatar, a name, a date, duration and price,
 * the user id, and an agree/refuse button pair. Each request's status string decides how the
 * buttons look, and only pending requests react to taps, which hand the decision back through
 * agreeContract. That is why the adapter needs a MyContractActivity rather than any Context: it
 * calls that activity's method and starts activities from it. Tapping the avatar opens
 * PatientDetailsActivity for that patient.
 */
package com.selbevo.doctor.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.MyContractActivity;
import com.selbevo.doctor.PatientDetailsActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.ContractRequest;
import com.selbevo.doctor.myview.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class MyContractAdapter extends BaseAdapter {

	private List<ContractRequest> listitem = new ArrayList<ContractRequest>();
	private MyContractActivity context = null;
	private BitmapUtils bitmapUtils;

	public MyContractAdapter(MyContractActivity context, List<ContractRequest> listitem) {
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contract_request_item, null);
			viewHolder.iv_uimg = (CircularImage) convertView.findViewById(R.id.iv_uimg);
			viewHolder.tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
			viewHolder.tv_com_date = (TextView) convertView.findViewById(R.id.tv_com_date);
			viewHolder.tv_cost_day = (TextView) convertView.findViewById(R.id.tv_cost_day);
			viewHolder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
			viewHolder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
			viewHolder.tv_user_id = (TextView) convertView.findViewById(R.id.tv_user_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Values used inside the click listeners are final locals captured at each bind. Each
		// listener therefore acts on the item the row showed when it was bound.
		final ContractRequest item = listitem.get(position);
		String image = item.getUimg();
		final String status = item.getStatus(); // 1代表已同意；2代表已拒绝；0代表待处理；
		final String patientid=item.getUser_id();
		// 复用的行先清掉上一张头像
		viewHolder.iv_uimg.setImageDrawable(null);
		if(!TextUtils.isEmpty(image)){
			bitmapUtils.display(viewHolder.iv_uimg, image);
		}
		viewHolder.tv_uname.setText(item.getUname());
		viewHolder.tv_com_date.setText(item.getCom_date());
		// Duration and price are joined with 天 and 元. For cost_day 30 and cost_qy 200 the text is
		// 30天200元.
		viewHolder.tv_cost_day.setText(item.getCost_day()+"天"+item.getCost_qy()+"元");
		viewHolder.tv_user_id.setText(item.getUser_id());
		// Agreed and refused requests turn the agree button into a grey label on white and hide
		// the refuse button. A pending request shows the common button style, the text 同意 and the
		// refuse button. Statuses other than 0, 1 and 2 leave these views as the recycled row had
		// them.
		if(status.equals("1")){//已同意
			viewHolder.tv_agree.setBackgroundResource(R.color.white);
			viewHolder.tv_agree.setTextColor(context.getResources().getColor(R.color.Grey));
			viewHolder.tv_agree.setText("已同意");
			viewHolder.tv_refuse.setVisibility(View.GONE);
		}else if(status.equals("0")){//待处理
			viewHolder.tv_agree.setBackgroundResource(R.drawable.common_button);
			viewHolder.tv_agree.setText("同意");
			viewHolder.tv_refuse.setVisibility(View.VISIBLE);
		}else if(status.equals("2")){
			viewHolder.tv_agree.setBackgroundResource(R.color.white);
			viewHolder.tv_agree.setTextColor(context.getResources().getColor(R.color.Grey));
			viewHolder.tv_agree.setText("已拒绝");
			viewHolder.tv_refuse.setVisibility(View.GONE);
		}
		viewHolder.tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on a non-pending row do nothing. A pending row calls agreeContract with the
				// patient id, the request's price and true.
				if(status.equals("0")){//待处理
					context.agreeContract(patientid,item.getCost_qy(), true);
				}
			}
		});	
		viewHolder.tv_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusal calls the same method with no price and false.
				if(status.equals("0")){//待处理
					context.agreeContract(patientid,null, false);
				}
			}
		});
		viewHolder.iv_uimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context.getApplicationContext(), PatientDetailsActivity.class);
				intent.putExtra("searchid", patientid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		CircularImage iv_uimg;
		TextView tv_uname;
		TextView tv_com_date;
		TextView tv_cost_day;
		TextView tv_agree;
		TextView tv_refuse;
		TextView tv_user_id;
		
	}	
}
