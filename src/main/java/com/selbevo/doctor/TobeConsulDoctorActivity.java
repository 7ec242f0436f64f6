/*
 * Lets a doctor apply for consultation duty, or edit an existing application, by choosing a
 * consultation day from a weekday spinner and entering a fee. On creation it injects the views,
 * builds the spinner and then posts the stored uid and token to load any existing setting. A
 * returned day fills the spinner, marks the doctor as already applied and adds an entry to the
 * list shared with the spinner. A returned cost fills the fee field. Submitting checks that list
 * and the fee, then posts to the edit endpoint if the doctor has already applied or the add
 * endpoint otherwise, and closes the screen when the reply code is "1".
 */
package com.selbevo.doctor;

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
import com.selbevo.doctor.bean.ConsulSetting;
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.myview.MySpinner;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请成为会诊医生
 */
public class TobeConsulDoctorActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.et_money)
	private EditText et_money;
	private SVProgressHUD progressbar;
	private MySpinner mySpinner;
	/**
	 * Set only when the loaded setting has a non-empty day, and decides in submit whether the edit
	 * or the add endpoint is called. It stays false if submit runs before the load reply arrives.
	 */
	private boolean havaApplyed;
	/**
	 * The same list object is handed to the spinner in initView, and tv_submit refuses to submit
	 * while it is empty.
	 */
	private List<Integer> listTime = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tobe_consul_doctor);
		ViewUtils.inject(this);
		title.setText(getResources().getString(
				R.string.tobe_consul_doctor));
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		// initView must run before getConsulData, because the load reply writes into mySpinner.
		initView();
		getConsulData();
	}
	
	/**
	 * 获取医生是否已经成为会诊
	 */
	private void getConsulData() {
		progressbar.showWithStatus("正在加载...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("doctor_uuid",
				SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/hzcon/getHzDoctor";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast(getApplicationContext(), "获取会诊状态失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "****************申请结果返回结果result="
						+ result);
				// A blank or malformed reply leaves the form empty, but control still reaches the
				// dismiss below.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Gson gson = new Gson();
					ConsulSetting consulSetting = gson.fromJson(result,
							ConsulSetting.class);
					if (consulSetting != null) {
						String day = consulSetting.getDoctor_day();
						String cost = consulSetting.getDoctor_cost();
						if(!TextUtils.isEmpty(day)) {
							// Makes listTime non-empty, so a doctor who has already applied can
							// resubmit without picking a day again.
							listTime.add(1);
							havaApplyed = true;
							mySpinner.setText(day);
						}
						if(!TextUtils.isEmpty(cost)) {
							et_money.setText(cost);
						}
					}
				}
				progressbar.dismiss();
			}
		});
	}
	
	
	private void initView() {
		String[] days = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六", "星期日" };
		mySpinner = (MySpinner) findViewById(R.id.sp_workday);
		mySpinner.initContent(days, listTime);
	}

	@OnClick(R.id.tv_submit)
	private void tv_submit(View v) {
		if(listTime == null || listTime.size() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请选择会诊时间");
			return;
		}
		String money = et_money.getText().toString();
		if (TextUtils.isEmpty(money)) {
			ToastUtil.showToast(getApplicationContext(), "请输入金额");
			return;
		}
		// Both checks return early with a toast, so no request is sent and no progress dialog is
		// shown until the day list and the fee are both filled.
		submit(money);
	}

	private void submit(String money) {
		progressbar.showWithStatus("正在提交...");
		// The day sent is the spinner's displayed text, not an index into the weekday array.
		String doctor_day = mySpinner.getText().toString();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url;
		params.addQueryStringParameter("doctor_uuid",
				SPUtil.getStringValue(getApplicationContext(), "uid"));
		// Only the day goes into the form body; uid, fee and token are sent as query parameters.
		params.addBodyParameter("doctor_day", doctor_day);
		params.addQueryStringParameter("doctor_cost", money);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		if(havaApplyed)
			url = "http://203.0.113.10:8080/online/pcweb/hzcon/editHzDoctor";
		else
			url = "http://203.0.113.10:8080/online/pcweb/hzcon/addHzDoctor";
			
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast(getApplicationContext(), "提交失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "****************申请结果返回结果result="
						+ result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Gson gson = new Gson();
					ResultC rc = gson.fromJson(result, ResultC.class);
					if (rc != null) {
						// Only code "1" counts as success and closes the screen. Any other code, a
						// null parse result, or a blank or malformed reply shows the same retry
						// message and keeps the form open.
						if ("1".equals(rc.getCode())) {
							ToastUtil.showToast(getApplicationContext(), "操作成功");
							finish();
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"提交失败，请重试");
						}
					} else {
						ToastUtil.showToast(getApplicationContext(),
								"提交失败，请重试");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
				}
				// Runs on every success-path outcome, so the progress dialog never stays up after
				// a reply.
				progressbar.dismiss();
			}
		});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
