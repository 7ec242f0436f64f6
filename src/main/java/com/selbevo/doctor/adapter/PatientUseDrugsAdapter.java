/*
 * Shows a patient's prescriptions, one row each, with the name, whether it is current, its drugs
 * joined into one line, and an optional remark and start date. The delete icon appears only on
 * rows whose doctor id matches the uid stored through SPUtil. Tapping it asks
 * PatientUseDrugsActivity to show its delete dialog for that row's medic id. Because rows are
 * reused, the icon, remark and start time are hidden first and shown again only when the new item
 * has data for them.
 */
package com.selbevo.doctor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevo.doctor.PatientUseDrugsActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.Drug;
import com.selbevo.doctor.bean.UseDrugs;
import com.selbevo.doctor.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientUseDrugsAdapter extends BaseAdapter {
	private List<UseDrugs> listitem = new ArrayList<UseDrugs>();
	/**
	 * Typed as the activity rather than a plain Context because the delete click calls
	 * showDeleteDialog on it.
	 */
	private PatientUseDrugsActivity context = null;

	public PatientUseDrugsAdapter(PatientUseDrugsActivity context,
			List<UseDrugs> listitem) {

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
					R.layout.patient_usedrugs_item, null);
			viewHolder.iv_del = (ImageView) convertView
					.findViewById(R.id.iv_del);
			viewHolder.tv_pres_name = (TextView) convertView
					.findViewById(R.id.tv_pres_name);
			viewHolder.tv_is_current = (TextView) convertView
					.findViewById(R.id.tv_is_current);
			viewHolder.tv_drugs = (TextView) convertView
					.findViewById(R.id.tv_drugs);
			viewHolder.tv_remark = (TextView) convertView
					.findViewById(R.id.tv_remark);
			viewHolder.tv_begin_time = (TextView) convertView
					.findViewById(R.id.tv_begin_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.iv_del.setVisibility(View.GONE);
			viewHolder.tv_remark.setVisibility(View.GONE);
			viewHolder.tv_begin_time.setVisibility(View.GONE);

		}

		UseDrugs item = listitem.get(position);
		viewHolder.tv_pres_name.setText(item.getPres_name());
		String is_current = "";
		// getIs_current must not return null; 1 shows 不是 and any other value shows 是.
		if (item.getIs_current().equals("1")) {
			is_current = "不是";
		} else {
			is_current = "是";
		}
		List<Drug> listdrugs = item.getDrugs();
		String drugs = convertDrugsToString(listdrugs);
		viewHolder.tv_drugs.setText("用药信息：" + drugs);
		viewHolder.tv_is_current.setText("当前用药：" + is_current);
		String remark = item.getRemark();
		// The remark row is shown only when there is text for it.
		if (!TextUtils.isEmpty(remark)) {
			viewHolder.tv_remark.setText("备        注：" + remark);
			viewHolder.tv_remark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_remark.setVisibility(View.GONE);
		}

		String begin_time = item.getBegin_time();
		// A non-empty begin time must have at least ten characters; only the first ten are shown
		// after 开始时间：.
		if (!TextUtils.isEmpty(begin_time)) {
			viewHolder.tv_begin_time.setText("开始时间："
					+ begin_time.substring(0, 10));
			viewHolder.tv_begin_time.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_begin_time.setVisibility(View.GONE);
		}
		final String medic_id = item.getMedic_id();
		final String docid = item.getDoc_id();
		// Read again on every getView call and compared with each row's doctor id.
		String current_doctor_id = SPUtil
				.getStringValue(context.getApplicationContext(), "uid");
		// An empty doctor id, or one that differs from the stored uid, keeps the delete icon
		// hidden.
		if (!TextUtils.isEmpty(docid)) {
			if (docid.equals(current_doctor_id)) {
				viewHolder.iv_del.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_del.setVisibility(View.GONE);
			}
		} else {
			viewHolder.iv_del.setVisibility(View.GONE);
		}
		// The listener is set even while the icon is hidden; it keeps this row's medic id, and an
		// empty id makes a tap do nothing.
		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(medic_id))
					context.showDeleteDialog(medic_id);
			}
		});

		return convertView;
	}

	/**
	 * Each drug adds name/frequent/does followed by 粒（片）; so two drugs give two such pieces back
	 * to back, and an empty list gives an empty string.
	 */
	private String convertDrugsToString(List<Drug> listdrugs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < listdrugs.size(); i++) {
			Drug drug = listdrugs.get(i);
			sb.append(drug.getDrugs_name() + "/" + drug.getDrugs_frequent()
					+ "/" + drug.getDrugs_does() + "粒（片）;");
		}
		return sb.toString();
	}

	static class ViewHolder {
		TextView tv_pres_name;
		TextView tv_is_current;
		TextView tv_drugs;
		TextView tv_remark;
		TextView tv_begin_time;
		ImageView iv_del;
	}
}
