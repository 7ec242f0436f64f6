/*
 * Lets the user set a remark for a patient. The patient id and any current remark arrive in the
 * extras, and the remark is shown pre-filled for editing. Tapping the top-right text submits the
 * text, and submit sends the uid stored through SPUtil as docid, the patient id and token as query
 * parameters, and the remark. On a code "0" reply it shows a success toast, starts a reload of the
 * patient's info through NetWorkingService and closes the screen.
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
import com.selbevo.doctor.service.NetWorkingService;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

/**
 * 设置备注
 */
public class SettingActivity extends BaseActivity {
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	
	@ViewInject(R.id.et_remark)
	private EditText et_remark;
	
	private String patientid="";
	/**
	 * Remark passed in by the caller; it is put into the edit box only when non-empty.
	 */
	private String intentremark="";
	private SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.setting);
		ViewUtils.inject(this);
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			patientid=bundle.getString("patientid");
			intentremark=bundle.getString("remark");
		}
		
		title.setText("设置备注");
		tv_topright.setText("完成");
		if(!TextUtils.isEmpty(intentremark)){
			et_remark.setText(intentremark);
		}
		
		back_button.setImageResource(R.drawable.icon_back);
		
		// Created here but shown only when submit starts.
		progressbar=new SVProgressHUD(this);
	}
	
	
	@OnClick(R.id.tv_topright)
	private void tv_topright(View view){
		String remark=et_remark.getText().toString();
		// Empty text stops with a toast and no request; whitespace-only text is not empty and is
		// sent.
		if(TextUtils.isEmpty(remark)){
			ToastUtil.showToast(getApplicationContext(), "请输入备注名");
		}else{
			submit(remark);
		}
	}

	private void submit(String remark) {
		progressbar.showWithStatus("正在提交...");
		
		RequestParams params=new RequestParams();
		// docid and remark go in the form body while uid and token go in the query string; docid
		// is the uid value saved through SPUtil.
		params.addBodyParameter("docid", SPUtil.getStringValue(getApplicationContext(),"uid"));
		params.addQueryStringParameter("uid", patientid);
		params.addBodyParameter("remark", remark);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");  
		params.addQueryStringParameter("token", getToken());
		
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/pcweb/ucenter/remarkToPatient", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				Log.i("BaseActivity", "上传成功******************"+responseInfo.result);
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					CommonC commonC=new Gson().fromJson(result, CommonC.class);
					String description=commonC.getDescription();
					// Any code other than "0" shows the server's description and keeps the screen
					// open for another attempt.
					if(commonC!=null&&"0".equals(commonC.getCode()))
					{
						ToastUtil.showToast(getApplicationContext(), "设置成功");
						
						// 重新获取患者信息
						NetWorkingService.getPatientInfo(SettingActivity.this, patientid);
						
						// The screen closes right after the patient-info reload starts, without
						// waiting for it.
						finish();
					}else
					{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}else
				{
					ToastUtil.showToast(getApplicationContext(), "设置失败！");
				}
				// Reached on every success path, including after finish has been called.
				progressbar.dismiss();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure shows the same toast as a malformed reply and leaves the entered
				// remark in place.
				ToastUtil.showToast(getApplicationContext(), "设置失败！");
				progressbar.dismiss();
			}
		});
	}


	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}
	
	
}
