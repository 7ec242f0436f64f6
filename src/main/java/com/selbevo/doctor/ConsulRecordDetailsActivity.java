/*
 * Shows one consultation's details and lets the current doctor agree to or refuse it. onCreate
 * reads the consultation number, date, major and source values passed in the Intent, and onResume
 * issues two independent requests. One fills the major doctor, the attending doctors list and the
 * agree/refuse bar; the other fills an optional case-description section. Agreeing either opens
 * ConsulInviteDetailActivity or posts to a join endpoint, refusing posts to a refuse endpoint, and
 * a confirmed post closes the screen.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selbevo.doctor.adapter.DoctorListAdapter;
import com.selbevo.doctor.bean.ConsulCaseDescription;
import com.selbevo.doctor.bean.ConsulRecoDetail;
import com.selbevo.doctor.bean.ConsulRecoDetailC;
import com.selbevo.doctor.bean.ModelConsulC;
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.myview.MyListView;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConsulRecordDetailsActivity extends BaseActivity{
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_major_doctor_divider)
	private TextView tv_major_doctor_divider;
	@ViewInject(R.id.tv_doctor)
	private TextView tv_doctor;
	@ViewInject(R.id.tv_is_major)
	private TextView tv_is_major;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	
	@ViewInject(R.id.tv_attend_doctor_divider)
	private TextView tv_attend_doctor_divider;
	
	@ViewInject(R.id.ll_casedescription)
	private LinearLayout ll_casedescription;
	@ViewInject(R.id.ll_isagree)
	private LinearLayout ll_isagree;
	@ViewInject(R.id.tv_casedescription)
	private TextView tv_casedescription;
	
	private SVProgressHUD progressbar;
	/**
	 * These start empty and are overwritten from the Intent extras; hz_no is sent with every
	 * request this screen makes.
	 */
	private String hz_date = "";
	private String hz_no="";
	/**
	 * Set from the details response; showInfo reads it to show or hide the agree/refuse bar.
	 */
	private String flag = "";
	private String is_major="";
	private String source_c = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consul_record_details);
		// 注入视图和点击事件
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		// The title line is built only when extras exist; otherwise hz_no stays empty and is still
		// sent in the requests below.
		if(bundle!=null){
			hz_date = bundle.getString("hz_date");
			hz_no = bundle.getString("hz_no");
			is_major = bundle.getString("is_major");
			source_c = bundle.getString("source_c");
			tv_title.setText("会诊单号："+hz_no+"\n会诊时间："+hz_date);
		}
		title.setText("详情");
		back_button.setImageResource(R.drawable.icon_back);
		// Created here so it exists before onResume calls getData, which shows it at once.
		progressbar = new SVProgressHUD(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Both loads run on every resume, not only after creation, so returning from the invite
		// screen fetches the details and description again.
		getData();
		getCaseDescription();
	}
	
	//获取病情描述
	private void getCaseDescription() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("hz_no",hz_no);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/pcweb/hzcon/getWriteByNo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// Failures are ignored here, so the case-description section keeps whatever visibility
			// it already had.
			@Override
			public void onFailure(HttpException httpexception, String s) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "****************获取病情描述result="+result);
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					Type objectType = JsonUtils.getType(ModelConsulC.class,ConsulCaseDescription.class);
					ModelConsulC<ConsulCaseDescription> consulCaseDescriptionC = new Gson().fromJson(result, objectType);
					if(consulCaseDescriptionC != null&&"1".equals(consulCaseDescriptionC.getCode())){
						ConsulCaseDescription consulCaseDescription = consulCaseDescriptionC.getResult();
						// The section is made visible only once a description object arrives;
						// empty content still shows it, with a placeholder text.
						if(consulCaseDescription!=null){
							ll_casedescription.setVisibility(View.VISIBLE);
							String content = consulCaseDescription.getContent();
							if(!TextUtils.isEmpty(content)){
								tv_casedescription.setText("病情描述："+"\n"+content);
							}else{
								tv_casedescription.setText("病情描述："+"\n"+"暂无病情描述");
							}
						}
					}
				}
			}
		});
	}
	
	
	//获取详情
	private void getData() {
		progressbar.showWithStatus("正在加载...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("hz_no",hz_no);
		params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/pcweb/hzcon/getOrderByHzNo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String s) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "****************会诊记录单个详情result="+result);
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					ConsulRecoDetailC consulRecoDetailC = new Gson().fromJson(result, ConsulRecoDetailC.class);
					if(consulRecoDetailC!=null&&"1".equals(consulRecoDetailC.getCode())){
						List<ConsulRecoDetail> consulRecoDetailClist = consulRecoDetailC.getResult();
						// flag is stored before the list check, but showInfo, which applies it,
						// runs only for a non-empty list; an empty list shows a no-data toast and
						// leaves the bar as it was.
						flag = consulRecoDetailC.getFlag();
						if(consulRecoDetailClist!=null&&consulRecoDetailClist.size()>0){
							showInfo(consulRecoDetailClist);
						}else{
							ToastUtil.showToast(getApplicationContext(), "暂无数据");
						}
					}
				}
				progressbar.dismiss();
			}
		});
	}
	
	/**
	 * Splits the entries: each one whose is_major is "1" fills the single major-doctor row, so if
	 * several qualify the last one wins, and all others go to the attending list. Status codes 1
	 * to 4 become the labels unconfirmed, agreed, refused and expired, and any other value is
	 * shown as received.
	 */
	protected void showInfo(List<ConsulRecoDetail> consulRecoDetailClist) {
		//存储参与会诊的医生们的信息
		List<ConsulRecoDetail> attenddoctorlist = new ArrayList<ConsulRecoDetail>();
		for (int i = 0; i < consulRecoDetailClist.size(); i++) {
			ConsulRecoDetail consulRecoDetail = consulRecoDetailClist.get(i);
			//判断是否是主诊医生，1：主诊医生，否则为陪同医生
			String ismajor = consulRecoDetail.getIs_major();
			String status = consulRecoDetail.getStatus();
			if(status.equals("1")){
				status ="未确认";
			}else if(status.equals("2")){
				status ="已同意";
			}else if(status.equals("3")){
				status ="已拒绝";
			}else if(status.equals("4")){
				status ="已超期";
			}
			if(ismajor.equals("1")){
				//是主诊医生
				tv_major_doctor_divider.setVisibility(View.VISIBLE);
				tv_doctor.setText(consulRecoDetail.getDoctor()+"医生");
				tv_is_major.setVisibility(View.VISIBLE);
				tv_status.setText(status);
			}else{
				attenddoctorlist.add(consulRecoDetail);
			}
		}
		if(attenddoctorlist!=null&&attenddoctorlist.size()>0){
			tv_attend_doctor_divider.setVisibility(View.VISIBLE);
			showListView(attenddoctorlist);
		}
		if(flag.equals("1")){
			//显示同意和拒绝按钮
			ll_isagree.setVisibility(View.VISIBLE);
		}else{
			//隐藏同意和拒绝按钮
			ll_isagree.setVisibility(View.GONE);
		}
	}
	
	//显示列表
	protected void showListView(List<ConsulRecoDetail> doctorlist){
		// The list view is looked up on each call and given a new adapter, so each details load
		// replaces the attending list rather than adding to it.
		MyListView lv_attend_doctor = (MyListView) findViewById(R.id.lv_attend_doctor);
		DoctorListAdapter doctorListAdapter = new DoctorListAdapter(this, doctorlist);
		lv_attend_doctor.setAdapter(doctorListAdapter);
	}
	
	
	@OnClick({R.id.back_button})
	private void click_back_button(View v){
		finish();
	}
	
	@OnClick(R.id.tv_agree)
	private void tv_agree(View v){
		// Branches on values copied from the tapped row: only when both is_major and source_c are
		// "1" does it open the invite screen, passing hz_no as consulNum. Any other combination
		// posts the join request directly.
		if(is_major.equals("1")&&source_c.equals("1")){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ConsulInviteDetailActivity.class);
			intent.putExtra("consulNum", hz_no);
			intent.putExtra("hz_date", hz_date);
			startActivity(intent);
		}else{
			agreeAndRefuse(true);
		}
		
		
	}
	
	@OnClick(R.id.tv_refuse)
	private void tv_refuse(View v){
		agreeAndRefuse(false);
	}
	
	private void agreeAndRefuse(boolean isagree){
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("hz_no",hz_no);
		params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		// isagree picks the endpoint; both endpoints get the same parameters and the same response
		// handling.
		String url = "";
		if(isagree){
			url = "http://203.0.113.11:8080/online/pcweb/hzcon/doctorJoinHz";
		}else{
			url = "http://203.0.113.11:8080/online/pcweb/hzcon/doctorRefuseHz";
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String s) {
				ToastUtil.showToast(getApplicationContext(), "提交失败，请检测网络连接");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "****************会诊记录单个详情result="+result);
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					ResultC resultC =  new Gson().fromJson(result, ResultC.class);
					// Only code "1" confirms the action and closes the screen. Any other code
					// shows a retry toast, while an empty or malformed body shows nothing and just
					// dismisses the HUD.
					if(resultC!=null&&"1".equals(resultC.getCode())){
						if(isagree){
							ToastUtil.showToast(getApplicationContext(), "已同意");
						}else{
							ToastUtil.showToast(getApplicationContext(), "已拒绝");
						}
						finish();
					}else{
						ToastUtil.showToast(getApplicationContext(), "操作失败，请重试");
					}
				}
				progressbar.dismiss();
			}
		});
	}
	
}
