/*
 * Shows patient groups for the management screen. Position 0 is styled as the add entry with an
 * add icon and no delete control. Every other row shows a delete control that opens a confirmation
 * dialog. Only a positive answer calls the activity's addAndDelete with the row's group id.
 * Visibility, color and listener are set on both branches, because recycled rows move between the
 * add position and normal positions.
 */
package com.selbevo.doctor.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevo.doctor.GroupManagementActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.PatientGroupName;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组管理列表。第 0 项是“添加分组”（点击由 GroupManagementActivity 处理），
 * 其余每行带“删除”，确认后调用 GroupManagementActivity.addAndDelete(null, groupid, false)。
 */
public class PatientGroupsListAdapter extends BaseAdapter {
	private List<PatientGroupName> listitem = new ArrayList<PatientGroupName>();
	/**
	 * Typed as the concrete activity, because deletion calls its addAndDelete method directly and
	 * the dialog is built on it.
	 */
	private GroupManagementActivity context = null;

	public PatientGroupsListAdapter(GroupManagementActivity context,
			List<PatientGroupName> listitem) {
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
		// The position serves as the id; the real group id sits in tv_groupid.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_patient_group, null);
			viewHolder.iv_add = (ImageView) convertView
					.findViewById(R.id.iv_add);
			viewHolder.tv_groups = (TextView) convertView
					.findViewById(R.id.tv_groups);
			viewHolder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.tv_groupid = (TextView) convertView
					.findViewById(R.id.tv_groupid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PatientGroupName item = listitem.get(position);
		// Captured as finals so the delete listener and dialog use this row's name and id.
		final String groupid = item.getGroupid();
		final String groups = item.getGroups();
		viewHolder.tv_groups.setText(groups);
		viewHolder.tv_groupid.setText(groupid);
		// 两个分支都设可见性，因为行会复用
		if (position == 0) {
			viewHolder.iv_add.setVisibility(View.VISIBLE);
			viewHolder.tv_groups.setTextColor(context.getResources().getColor(R.color.all_green));
			viewHolder.tv_delete.setVisibility(View.GONE);
			// The listener is cleared as well, so a recycled delete row placed at position 0 keeps
			// no handler.
			viewHolder.tv_delete.setOnClickListener(null);
		} else {
			viewHolder.iv_add.setVisibility(View.GONE);
			viewHolder.tv_groups.setTextColor(0xff333333);
			viewHolder.tv_delete.setVisibility(View.VISIBLE);
			// A fresh listener per bind ties the dialog to the group this row currently shows.
			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDelete(groups, groupid);
				}
			});
		}
		return convertView;
	}

	// 删除前确认
	private void confirmDelete(String groups, final String groupid) {
		new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("确定要删除分组“" + groups + "”吗？")
				.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after confirmation, and the group is identified by id rather
						// than by its display name.
						context.addAndDelete(null, groupid, false);
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Caches the add icon and three text views for reuse.
	 */
	static class ViewHolder {
		ImageView iv_add;
		TextView tv_groups;
		TextView tv_delete;
		TextView tv_groupid;
	}
}
