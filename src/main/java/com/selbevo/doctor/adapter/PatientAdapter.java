/*
 * Builds one row per patient and turns each PatientItem's fields into display text: a name chosen
 * from remark, nick name or user name, labels for the sex and save-mode codes, a shortened term
 * date, remaining days, address and photo. Rows are reused through a ViewHolder in the view's tag,
 * so every field getView fills must also be reset when a row held other data. Tapping the chat
 * icon opens a private RongIM chat with the patient. When the list is shown in
 * GroupPatientActivity, tapping the face passes the patient id back to that activity.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.GroupPatientActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.PatientItem;
import com.selbevo.doctor.myview.CircularImage;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class PatientAdapter extends BaseAdapter {
	private List<PatientItem> listitem = new ArrayList<PatientItem>();
	private Context context = null;
	/**
	 * Non-null only when the context given is a GroupPatientActivity; that is what turns on the
	 * face click.
	 */
	private GroupPatientActivity groupPatientActivity = null;
	/**
	 * One BitmapUtils per adapter loads every row's photo.
	 */
	private BitmapUtils bitmapUtils;

	public PatientAdapter(Context context, List<PatientItem> listitem) {
		if(context instanceof GroupPatientActivity){
			groupPatientActivity = (GroupPatientActivity)context;
		}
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.patient_item, null);//R.layout.patient_item.xml
			viewHolder.iv_face = ( CircularImage) convertView
					.findViewById(R.id.iv_face);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.tv_blood_level = (TextView) convertView
					.findViewById(R.id.tv_blood_level);
			viewHolder.tv_term_date = (TextView) convertView
					.findViewById(R.id.tv_term_date);
			viewHolder.tv_surplus_day = (TextView) convertView
					.findViewById(R.id.tv_surplus_day);
			viewHolder.tv_save_mode = (TextView) convertView
					.findViewById(R.id.tv_save_mode);
			viewHolder.tv_sex = (TextView) convertView
					.findViewById(R.id.tv_sex);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.tv_id = (TextView) convertView
					.findViewById(R.id.tv_id);
			viewHolder.iv_chat = (ImageView) convertView
					.findViewById(R.id.iv_chat);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Blank the recycled row's save mode, term date and remaining days before the new item
			// fills them.
			viewHolder.tv_save_mode.setText("");
			viewHolder.tv_term_date.setText("");
			viewHolder.tv_surplus_day.setText("");
		}

		final PatientItem item = listitem.get(position);
		String nickname = item.getNick_name();
		String remark = item.getRemark();//自定义昵称
		// Name priority is remark, then nick name, then user name; for example, an empty remark
		// with a non-empty nick name shows the nick name.
		if(TextUtils.isEmpty(remark)){
			if(TextUtils.isEmpty(nickname)){
				viewHolder.tv_user_name.setText(item.getUser_name());
			}else{
				viewHolder.tv_user_name.setText(nickname);
			}
		}else{
			viewHolder.tv_user_name.setText(remark);//显示自定义昵称
		}

		// C1a（男），其他（女）
		String sex = item.getSex();
		// An empty sex value skips the mapping and goes to tv_sex unchanged.
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("C1a")) {
				sex = "男";
			} else {
				sex = "女";
			}
		}

		// 保存方式0.网络,1.门诊,2.住院,3.社区
		String source = item.getSave_mode();
		// A non-empty code outside 0 to 3 is kept as written, so the row reads that code followed
		// by 患者.
		if (!TextUtils.isEmpty(source)) {
			if (source.equals("0")) {
				source = "网络";
			} else if(source.equals("1")){ 
				source = "门诊";
			} else if (source.equals("2")) {
				source = "住院";
			} else if (source.equals("3")) {
				source = "社区";
			}
		}

		String blood_level = item.getBlood_level();
		String term_date = item.getTerm_date();
		String surplus_day = item.getSurplus_day();
		if (!TextUtils.isEmpty(blood_level)) {
			viewHolder.tv_blood_level.setText(blood_level);
		} else {
			viewHolder.tv_blood_level.setText("");
		}
		// A non-empty term date must have at least ten characters; only its first ten are shown
		// after 服务期限：.
		if (!TextUtils.isEmpty(term_date)) {
			viewHolder.tv_term_date.setText("服务期限："
					+ term_date.substring(0, 10));
		} else {
			viewHolder.tv_term_date.setText("");
		}
		// Zero and empty both show nothing; for example, 12 shows (剩余12天).
		if (!TextUtils.isEmpty(surplus_day) && !surplus_day.equals("0")) {
			viewHolder.tv_surplus_day.setText("(剩余" + surplus_day + "天)");
		} else {
			viewHolder.tv_surplus_day.setText("");
		}

		viewHolder.tv_sex.setText(sex);
		viewHolder.tv_save_mode.setText(source + "患者");
		String address = item.getAddress();
		
		// The address view is hidden when there is no address, and set visible again for a
		// recycled row that had hidden it.
		if(TextUtils.isEmpty(address)){
			viewHolder.tv_address.setVisibility(View.GONE);
		}else{
			viewHolder.tv_address.setVisibility(View.VISIBLE);
			viewHolder.tv_address.setText("地址：" + item.getAddress());
		}
		
		viewHolder.tv_id.setText(item.getId());
		String image = item.getPhoto();
		
		// 复用的行先清掉上一张头像
		viewHolder.iv_face.setImageDrawable(null);
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(viewHolder.iv_face, image);
		}
		
		// A new listener is set on every call so the click uses this position's item, not the one
		// the recycled row showed before.
		viewHolder.iv_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				RongIM.getInstance().startPrivateChat(context, item.getId(), item.getUser_name());//和患者会话
			}
		});
		
		// Only in GroupPatientActivity does this adapter give the face a click handler.
		if(groupPatientActivity!= null){
			viewHolder.iv_face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					groupPatientActivity.showGroupDialogListView(item.getId());
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		CircularImage iv_face;
		ImageView iv_chat;
		TextView tv_user_name;
		TextView tv_blood_level;
		TextView tv_term_date;
		TextView tv_surplus_day;
		TextView tv_save_mode;
		TextView tv_sex;
		TextView tv_address;
		TextView tv_id;
		
	}

}
