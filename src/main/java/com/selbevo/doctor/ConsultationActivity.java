/*
 * Menu page for consultation features. Each click handler launches one screen with a plain intent
 * and no extras, so the target screens start from their own defaults. Nothing here waits for a
 * result or keeps state.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 会诊（主界面第二个tab）：会诊相关功能入口
 */
public class ConsultationActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consultation);
		ViewUtils.inject(this);
		title.setText("会诊");
	}

	/**
	 * 邀请专家
	 */
	@OnClick(R.id.ll_consul_invite)
	private void ll_consul_invite(View v) {
		// The application context only names the target class; startActivity is called on this
		// activity, so the new screen opens in the current task.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConsulInviteActivity.class);
		startActivity(intent);
	}

	/**
	 * 会诊记录
	 */
	@OnClick(R.id.ll_consul_record)
	private void ll_consul_record(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConsulRecordActivity.class);
		startActivity(intent);
	}

	/**
	 * 会诊室
	 */
	@OnClick(R.id.ll_consul_list)
	private void ll_consul_list(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConsulListActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的报告（不传patientid）
	 */
	@OnClick(R.id.ll_consul_report)
	private void ll_consul_report(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConsulReportActivity.class);
		startActivity(intent);
	}

	/**
	 * 患者留言
	 */
	@OnClick(R.id.ll_leave_msg)
	private void ll_leave_msg(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LeaveMessageActivity.class);
		startActivity(intent);
	}
}
