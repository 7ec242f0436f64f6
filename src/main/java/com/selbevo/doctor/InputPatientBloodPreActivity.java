/*
 * Collects a systolic, diastolic and heart-rate reading for one patient and posts it, stamped with
 * the current time, to the server, closing the screen on success. onCreate reads status, caseid
 * and patientid from the launching intent. tv_submit copies the three fields into member strings
 * and checks them before submit sends them with the doctor's name and token.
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
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InputPatientBloodPreActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title; 
	@ViewInject(R.id.et_hypo)
	private EditText et_hypo;
	@ViewInject(R.id.et_hyper)
	private EditText et_hyper;
	@ViewInject(R.id.et_heartrate)
	private EditText et_heartrate;
	/**
	 * Empty defaults keep the parameters present when the intent has no extras; timestamp stays
	 * empty and is sent as such.
	 */
	private String patientid = "";
	private String caseid = "";
	private String status = "";
	private String timestamp = "";//时间戳
	private String hyper = "";
	private String hypo = "";
	private String heartrate = "";
	private SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_patientbloodpre);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.input_bloodpre));
		back_button.setImageResource(R.drawable.icon_back);

		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// getString returns null for a missing key, which replaces the empty default.
			status = bundle.getString("status");
			caseid = bundle.getString("caseid");
			patientid = bundle.getString("patientid");
		}
		progressbar = new SVProgressHUD(this);
		initEvent();
	}
	
	private void initEvent() {
		
	}
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}
	@OnClick(R.id.tv_submit)
	private void tv_submit(View view){
		// hyper is systolic and hypo diastolic, matching the toasts; the checks run in this order,
		// so only the first empty field is reported.
		hyper = et_hyper.getText().toString();
		hypo = et_hypo.getText().toString();
		heartrate = et_heartrate.getText().toString();
		if(TextUtils.isEmpty(hyper)){
			ToastUtil.showToast(getApplicationContext(), "收缩压不能为空");
		}else if(TextUtils.isEmpty(hypo)){
			ToastUtil.showToast(getApplicationContext(), "舒张压不能为空");
		}else if(TextUtils.isEmpty(heartrate)){
			ToastUtil.showToast(getApplicationContext(), "心率不能为空");
		}else{ 
			submit();
		}
	}
	private void submit() { 
		progressbar.showWithStatus("正在提交...");
		// Formatted in the device's default time zone as year-month-day hour:minute:second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String insert_date = formatter.format(new Date(System.currentTimeMillis()));
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", caseid);
		params.addQueryStringParameter("status", status);
		params.addQueryStringParameter("hyper", hyper);
		params.addQueryStringParameter("hypo", hypo);
		params.addQueryStringParameter("heartrate", heartrate);
		params.addQueryStringParameter("insert_date", insert_date);
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("uid", patientid);
		// docname goes in the body, while the other values are query parameters; the UTF-8 form
		// content type set next keeps a non-ASCII name intact.
		params.addBodyParameter("docname", SPUtil.getStringValue(getApplicationContext(), "name"));
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.1:8080/online/pcweb/ucenter/saveBlood";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "提交失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************提交血压返回值result="+result);
				// Only code "0" counts as success and closes the screen; any other code shows the
				// server's description, and an empty or non-JSON body shows the generic failure
				// toast.
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					String description = commonC.getDescription();
					if (null != commonC&&"0".equals(commonC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), "提交成功");
						finish();
					}else{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "提交失败");
				}
				// Reached on every success path, and onFailure dismisses too, so the HUD comes
				// down after any reply.
				progressbar.dismiss();
			}
		});
	}
}
