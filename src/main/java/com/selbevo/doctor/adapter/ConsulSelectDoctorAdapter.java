/*
 * Binds a list of doctors to list rows that show an avatar, a name, a fee line and a selection
 * checkbox. getView recycles rows through a ViewHolder kept in the view tag and reads each doctor
 * from the list by position. It takes each row's checked state from a map keyed by row position,
 * which the caller owns and passes in. Whether the checkbox shows at all is fixed for the
 * adapter's lifetime by the constructor flag.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.ConsulInviteDoctor;
import com.selbevo.doctor.myview.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsulSelectDoctorAdapter extends BaseAdapter {

	private static final String TAG = "ConsulSelectDoctorAdapter";
	private List<ConsulInviteDoctor> listitem = new ArrayList<ConsulInviteDoctor>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	private boolean checkbox_visible = true;
	/**
	 * Maps row position to checked state. The constructor replaces this empty default with the
	 * caller's own map, so changes the caller later makes to that map show on the next redraw.
	 */
	private Map<Integer, Boolean> selectDoctorMap = new HashMap<Integer, Boolean>();

	public ConsulSelectDoctorAdapter(Context context,List<ConsulInviteDoctor> listitem,Map<Integer, Boolean> selectDoctorMap,boolean checkbox_visible) {
		this.context = context;
		this.listitem = listitem;
		this.checkbox_visible = checkbox_visible;
		this.selectDoctorMap = selectDoctorMap;
		bitmapUtils = new BitmapUtils(context);
	}
	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		Log.i(TAG, "回调  getItem 执行一次position="+position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.consul_selectdoctor_item, null);
			viewHolder.iv_img = (CircularImage) convertView.findViewById(R.id.iv_img);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_doctor_cost = (TextView) convertView.findViewById(R.id.tv_doctor_cost);
			viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ConsulInviteDoctor item = listitem.get(position);
		viewHolder.tv_name.setText(item.getName());
		// The fee line is 费用： followed by the amount and then 元, so a cost of 50 shows as 费用：50元.
		viewHolder.tv_doctor_cost.setText("费用："+item.getDoctor_cost()+"元");
		String image = item.getImg();
		// 复用的行先清掉上一张头像
		viewHolder.iv_img.setImageDrawable(null);
		if(!TextUtils.isEmpty(image)){
			bitmapUtils.display(viewHolder.iv_img, image);
		}
		// Checked state is applied only for positions below the map size. With three entries, rows
		// 0 to 2 are set, and later rows keep whatever state the recycled view already had.
		if(selectDoctorMap!=null && position  < selectDoctorMap.size()){
			viewHolder.cb_select.setChecked(selectDoctorMap.get(position));
		}
		if(checkbox_visible){
			viewHolder.cb_select.setVisibility(View.VISIBLE);
		}else{
			viewHolder.cb_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewHolder {
		CircularImage iv_img;
		TextView tv_name;
		TextView tv_doctor_cost;
		public CheckBox cb_select;
		
	}
}
