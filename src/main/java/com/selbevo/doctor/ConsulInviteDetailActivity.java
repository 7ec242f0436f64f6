/*
 * Collects a case description and a set of doctors for one consultation, then posts an invitation
 * to the server. onCreate reads the consultation number and date from the intent extras. The
 * select-doctor button opens ConsulSelectDoctorsActivity with that date. Its result (result code
 * 888) is merged into doctorlist, skipping ids already present, and the comma-joined id and name
 * strings are then rebuilt. The submit button requires a description and at least one selected id
 * before submit posts everything with the stored uid and token. A server code of "1" closes the
 * screen.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.ConsulSelectDoctorAdapter;
import com.selbevo.doctor.bean.ConsulInviteDoctor;
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.myview.MyListView;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsulInviteDetailActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.et_case_description)
	private EditText et_case_description;
	@ViewInject(R.id.lv_doctor)
	private MyListView lv_doctor;

	private SVProgressHUD progressbar;

	/**
	 * The adapter holds this same list instance, so selections must be added in place rather than
	 * by assigning a new list, or notifyDataSetChanged would not show them.
	 */
	private List<ConsulInviteDoctor> doctorlist = new ArrayList<ConsulInviteDoctor>();
	private ConsulSelectDoctorAdapter consulSelectDoctorAdapter;

	private String hz_date = "";
	private String consulNum = "";
	/**
	 * Stays empty until a doctor selection returns, and tv_submit uses that emptiness to block
	 * submission.
	 */
	private String doctor_uuids = "";
	private String doctors = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, which is why this
		// line comes first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.invite_expert);
		// Binds the @ViewInject fields and @OnClick methods; the views are null until this runs,
		// so the title and icon setup must come after it.
		ViewUtils.inject(this);

		title.setText("设置");
		back_button.setImageResource(R.drawable.icon_back);

		// Without extras, consulNum and hz_date keep their empty-string defaults.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			consulNum = bundle.getString("consulNum");
			hz_date = bundle.getString("hz_date");
		}

		progressbar = new SVProgressHUD(this);

	}

	private void submit(String content) {

		// Dismissed in both callbacks, whatever the outcome.
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		// hz_no, d_uid, doctor_uuids and token travel in the query string, while doctors and
		// content go in the form body.
		params.addQueryStringParameter("hz_no", consulNum);
		params.addQueryStringParameter("d_uid", SPUtil.getStringValue(
				getApplicationContext(), "uid"));
		params.addQueryStringParameter("doctor_uuids", doctor_uuids);
		params.addBodyParameter("doctors", doctors);
		params.addBodyParameter("content", content);
		params.addQueryStringParameter("token", getToken());
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");// 解决中文乱码  
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/addInvitation";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtil.showToast(getApplicationContext(), "操作失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "****************邀请医生返回结果result=" + result);
				// Empty text, invalid JSON, or a code other than "1" only dismisses the spinner
				// and leaves the screen open for another try.
				if (!TextUtils.isEmpty(result)) {
					if (JsonUtils.isGoodJson(result)) {
						Gson gson = new Gson();
						ResultC bean = gson.fromJson(result, ResultC.class);
						if (bean != null && "1".equals(bean.getCode())) {
							ToastUtil
									.showToast(getApplicationContext(), "邀请已发出");
							ConsulInviteDetailActivity.this.finish();
						}
					}
				}

				progressbar.dismiss();
			}
		});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	@OnClick(R.id.tv_submit)
	private void tv_submit(View v) {
		String content = et_case_description.getText().toString();
		// The description is checked before the doctors, so only one prompt is shown per tap.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(getApplicationContext(), "请填写病情描述");
		} else if (TextUtils.isEmpty(doctor_uuids)) {
			ToastUtil.showToast(getApplicationContext(), "请选择会诊医生");
		} else {
			submit(content);
		}
	}

	@OnClick(R.id.tv_select_doctor)
	private void tv_select_doctor(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),
				ConsulSelectDoctorsActivity.class);
		intent.putExtra("hz_date", hz_date);
		// onActivityResult switches on resultCode and ignores this request code 0.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 888:// 选择医生返回
			// Expects a serializable list under "invitellist" whenever the result code is 888.
			List<ConsulInviteDoctor> temptlist = (List<ConsulInviteDoctor>) data
					.getSerializableExtra("invitellist");
			for (int i = 0; i < temptlist.size(); i++) {
				ConsulInviteDoctor bean = temptlist.get(i);
				// Deduplicates by id, so doctors picked in an earlier round are kept and are not
				// added twice.
				if (!contains(bean)) {
					doctorlist.add(bean);
				}
			}
			showListView();

			// Rebuilt from the whole list instead of appended to, so repeated rounds don't repeat
			// entries; ids "7" and "9" give "7,9,", with a comma after every entry.
			doctor_uuids = "";
			doctors = "";
			for (int i = 0; i < doctorlist.size(); i++) {
				ConsulInviteDoctor bean = doctorlist.get(i);
				doctor_uuids += bean.getId() + ",";
				doctors += bean.getName() + ",";
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 判断list中是否存在该id的doctor
	 */
	private boolean contains(ConsulInviteDoctor bean) {
		// Linear scan over the current selection, comparing with equals on each stored doctor's
		// id, which requires those ids to be non-null.
		String id = bean.getId();
		boolean found = false;
		for (ConsulInviteDoctor temp_bean : doctorlist) {
			if (temp_bean.getId().equals(id)) {
				found = true;
				break;
			}
		}
		return found;
	}

	protected void showListView() {
		// The adapter is created on the first returned selection and bound to doctorlist; later
		// calls only refresh it.
		if (consulSelectDoctorAdapter == null) {
			consulSelectDoctorAdapter = new ConsulSelectDoctorAdapter(this,
					doctorlist, null, false);
			lv_doctor.setAdapter(consulSelectDoctorAdapter);
		} else {
			consulSelectDoctorAdapter.notifyDataSetChanged();
		}
	}

}
