/*
 * Provides a form for writing or editing the report of one consultation, identified by the hz_no
 * extra. The ischange extra selects the mode: "1" prefills both fields from the title and report
 * extras and posts to the edit endpoint, while any other value posts to the add endpoint. On a
 * success code the screen finishes, and the list screen behind it reloads in its onResume.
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
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

/**
 * 填写报告
 */
public class ConsulReportAddActivity extends BaseActivity{
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	
	private SVProgressHUD progressbar;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.et_title)
	private EditText et_title;
	@ViewInject(R.id.et_report)
	private EditText et_report;
	
	/**
	 * Consultation number from the launching intent; it is sent with every submit as a query
	 * parameter.
	 */
	private String hz_no="";
	/**
	 * Mode flag: "0" when launched from the list, "1" when launched from the detail screen's
	 * change button.
	 */
	private String ischange="";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consul_addreport);
		ViewUtils.inject(this);
		
		title.setText("填写报告");
		back_button.setImageResource(R.drawable.icon_back);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			hz_no=bundle.getString("hz_no");
			ischange=bundle.getString("ischange");
			if(ischange.equals("1")){
				String title=bundle.getString("title");
				String report=bundle.getString("report");
				et_title.setText(title);
				et_report.setText(report);
			}
		}
		
		progressbar=new SVProgressHUD(ConsulReportAddActivity.this);
	}
	
	@OnClick(R.id.tv_submit)
	private void tv_submit(View v){
		String title=et_title.getText().toString();
		String report=et_report.getText().toString();
		// The title is checked before the report, so when both are empty only the title prompt
		// appears and nothing is sent.
		if(TextUtils.isEmpty(title)){
			ToastUtil.showToast(getApplicationContext(), "请输入标题");
		}else if(TextUtils.isEmpty(report)){
			ToastUtil.showToast(getApplicationContext(), "请输入报告");
		}else{
			submit(title,report);
		}
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
	
	private void submit(String title,String report) {
		progressbar.showWithStatus("正在加载...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url;
		params.addQueryStringParameter("hz_no", hz_no);
		params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(getApplicationContext(),"uid"));
		// Title and report go in the form-encoded UTF-8 body, while hz_no, doctor_uuid and token
		// stay in the query string.
		params.addBodyParameter("title", title);
		params.addBodyParameter("report", report);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		if(ischange.equals("1")){
			url="http://203.0.113.11:8080/online/pcweb/hzcon/editReport";
		}else{
			url="http://203.0.113.11:8080/online/pcweb/hzcon/addMyReprot";
		}
		http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
						progressbar.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						Log.i(BaseActivity.class.getSimpleName(), "****************会诊报告result=" + res);
						// An empty or malformed reply shows no toast and keeps the form open; only
						// the HUD is dismissed.
						if(!TextUtils.isEmpty(res)&&JsonUtils.isGoodJson(res)){
							ResultC resultC=new Gson().fromJson(res, ResultC.class);
							if(resultC!=null&&"1".equals(resultC.getCode())){
								ToastUtil.showToast(getApplicationContext(), "提交成功");
								// The screen is closed only on code "1"; any other code keeps the
								// typed text so the user can retry.
								finish();
							}else{
								ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
							}	
						}
						progressbar.dismiss();
					}
				});
	}
	
}
