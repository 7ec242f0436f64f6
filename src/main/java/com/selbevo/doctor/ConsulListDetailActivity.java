/*
 * Loads one consultation's details by the hz_no passed in the intent and shows them as a single
 * block of text. onCreate shows a spinner and calls getData, which posts hz_no with the token.
 * When the response code is "1", showView formats the content, patient, dates and each invited
 * doctor with a readable status into tv_info.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.selbevo.doctor.bean.ConsulListDetails;
import com.selbevo.doctor.bean.ConsulListDetailsC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.List;

public class ConsulListDetailActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_info)
	private TextView tv_info;
	
	private SVProgressHUD progressbar;
	
	/**
	 * Remains an empty string when the intent has no extras.
	 */
	private String hz_no = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.consul_listdetail);
		ViewUtils.inject(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			hz_no = bundle.getString("hz_no");
		}
		
		title.setText("详情");
		back_button.setImageResource(R.drawable.icon_back);

		progressbar = new SVProgressHUD(this);
		// Dismissed in both callbacks once the request finishes.
		progressbar.showWithStatus("正在加载...");
		
		getData();
		
	}


	private void getData() {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("hz_no", hz_no);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/getMyProgressInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "****************会诊室 单个详情result=" + result);
				if (!TextUtils.isEmpty(result)) {
					if (JsonUtils.isGoodJson(result)) {
						Gson gson = new Gson();
						ConsulListDetailsC bean = gson.fromJson(
								result, ConsulListDetailsC.class);
						// Only code "1" renders anything; any other outcome leaves tv_info as the
						// layout defines it.
						if (bean != null && "1".equals(bean.getCode())) {
							if (bean != null) {
								showView(bean);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"暂无数据");
							}
						}
					}
				}
				progressbar.dismiss();
			}
		});
		
	}

	protected void showView(ConsulListDetailsC bean) {
		String info = "";
		String attenddoctors = "";
		// The doctor list and each doctor's status must be non-null, since both are used directly.
		List<ConsulListDetails> doctorlist = bean.getDoctors();
		for (ConsulListDetails doctor : doctorlist) {
			String status = doctor.getStatus();
			// Codes "1" to "4" become labels for unconfirmed, agreed, refused and expired; any
			// other value is shown unchanged.
			if (status.equals("1")) {
				status = "未确认";
			} else if (status.equals("2")) {
				status = "已同意";
			} else if (status.equals("3")) {
				status = "已拒绝";
			} else if (status.equals("4")) {
				status = "已超期";
			}
			// One line per doctor: name, a fixed run of spaces, then the status label.
			attenddoctors += doctor.getDoctor()+"            "+status+"\n";
		}
		
		
		// The text lists the content, then patient, consultation date, deadline and a heading,
		// each on its own line, followed by the doctor lines.
		info += bean.getContent() + "\n"
				+ "患者：" + bean.getPatient() + "\n"
				+ "会诊日期：" + bean.getHz_date() + "\n"
				+ "截止日期：" + bean.getYxq_end() + "\n"
				+ "参与医生：" + "\n"
				+ attenddoctors;
				
		tv_info.setText(info);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

}
