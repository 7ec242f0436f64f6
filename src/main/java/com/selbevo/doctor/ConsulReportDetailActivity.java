/*
 * Loads one consultation report by its hz_no and shows its summary, title and body. The fetched
 * ReportDetail is kept so that the change button can pass its title and text to the add screen in
 * edit mode. Data is requested once, from onCreate.
 */
package com.selbevo.doctor;

import android.content.Intent;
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
import com.selbevo.doctor.bean.ModelConsulC;
import com.selbevo.doctor.bean.ReportDetail;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;

public class ConsulReportDetailActivity extends BaseActivity{
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_change)
	private TextView tv_change;
	private SVProgressHUD progressbar;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.tv_consul_detail)
	private TextView tv_consul_detail;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	@ViewInject(R.id.tv_report)
	private TextView tv_report;
	
	private String hz_no="";
	/**
	 * Date text copied from the list row; showView puts it in the summary as its own line,
	 * unchanged.
	 */
	private String intent_hz_date="";
	/**
	 * Set only after a successful reply with code "1"; until then the change button does nothing.
	 */
	private ReportDetail reportDetail;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consul_report_detail);
		ViewUtils.inject(this);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			hz_no=bundle.getString("hz_no");
			intent_hz_date=bundle.getString("intent_hz_date");
		}
		
		title.setText("报告详情");
		back_button.setImageResource(R.drawable.icon_back);
		
		progressbar=new SVProgressHUD(ConsulReportDetailActivity.this);
		progressbar.showWithStatus("正在加载...");
		
		getData();
	}
	
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url="http://203.0.113.11:8080/online/pcweb/hzcon/getReprotInfo";
		params.addQueryStringParameter("hz_no", hz_no);
		params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(getApplicationContext(),"uid"));
		params.addQueryStringParameter("token", getToken());
		
		http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
						progressbar.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						Log.i(BaseActivity.class.getSimpleName(), "****************会诊报告result=" + res);
						if(!TextUtils.isEmpty(res)&&JsonUtils.isGoodJson(res)){
							Type objectType=JsonUtils.getType(ModelConsulC.class, ReportDetail.class);
							ModelConsulC<ReportDetail> reportDetailC=new Gson().fromJson(res, objectType);
							// Only code "1" with a non-null result fills the views; every other
							// decodable reply shows the no-data toast, and an unparseable one
							// shows nothing.
							if(reportDetailC!=null&&"1".equals(reportDetailC.getCode())){
								reportDetail=reportDetailC.getResult();
								if(reportDetail!=null){
									showView(reportDetail);
								}else{
									ToastUtil.showToast(getApplicationContext(),"暂无数据");
								}
							}else{
								ToastUtil.showToast(getApplicationContext(),"暂无数据");
							}
						}
						progressbar.dismiss();
					}
				});
	}
	
	@OnClick(R.id.tv_change)
	private void tv_change(View v){
		if(reportDetail!=null){
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), ConsulReportAddActivity.class);
			intent.putExtra("hz_no", hz_no);
			intent.putExtra("ischange", "1");
			intent.putExtra("title", reportDetail.getTitle());
			intent.putExtra("report", reportDetail.getReport());
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
	
	protected void showView(ReportDetail reportDetail){
		// The change button is made visible only when is_check is "2"; otherwise it keeps the
		// visibility set in the layout.
		if(reportDetail.getIs_check().equals("2")){
			tv_change.setVisibility(View.VISIBLE);
		}
		// Remains empty when the report has no review date, so the summary ends after the submit
		// time with no trailing line.
		String ck_date="";
		if(!TextUtils.isEmpty(reportDetail.getCk_date())){
			ck_date="\n审核时间："+reportDetail.getCk_date();
		}
		// The summary has one line each for the number, the patient, the passed date text and the
		// submit time, plus the review time when present.
		String consul_detail="会诊单号："+hz_no+"\n"+"患者："+reportDetail.getPatient()+"\n"+
				intent_hz_date+"\n"+"提交时间："+reportDetail.getTj_date()+ck_date;
		
		tv_consul_detail.setText(consul_detail);
		tv_title.setText(reportDetail.getTitle());
		tv_report.setText(reportDetail.getReport());
	}
}
