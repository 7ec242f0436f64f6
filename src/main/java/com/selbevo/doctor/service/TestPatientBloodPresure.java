/*
 * Starts and stops a remote blood-pressure measurement for one patient through two POST requests,
 * showing a progress HUD while each request runs. startTest sends the activity's token, the
 * patient id and the doctor id. On a reply with code "0", it stores the returned result as
 * "tempId" in shared preferences, marks the activity as using the device and switches its button
 * to stop. stopTest sends that stored tempId, so it depends on an earlier successful start. On
 * code "0" it blanks the id, clears the flag and switches the button back. Both show the server's
 * description as a toast.
 */
package com.selbevo.doctor.service;

import android.text.TextUtils;
import android.util.Log;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selbevo.doctor.PatientDetailsActivity;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

//测量血压接口
public class TestPatientBloodPresure {
	protected static final String TAG="TestPatientBloodPresure";
	public static void startTest(final PatientDetailsActivity context,final String patientid,final SVProgressHUD progressbar){
		progressbar.showWithStatus("正在开启连接...");	
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The doctor id comes from the "uid" saved in preferences, while the request's own uid
		// parameter carries the patient id.
		String docid =SPUtil.getStringValue(context.getApplicationContext(), "uid");
		
		params.addQueryStringParameter("token",context.getToken());
		params.addQueryStringParameter("uid",patientid);
		params.addQueryStringParameter("docid",docid);
				
		String url="http://203.0.113.10:8080/online/kang/beginTest";
		http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressbar.dismiss();
				ToastUtil.showToast(context.getApplicationContext(), "开启失败");
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// An empty or malformed body skips all handling and shows no toast, but the HUD is
				// still dismissed below.
				if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					Gson gson=new Gson();
					CommonC commonC=gson.fromJson(result, CommonC.class);
					String description=commonC.getDescription();
					// Only code "0" counts as started; any other code just shows the server's
					// description and leaves the device state unchanged.
					if(commonC!=null&&"0".equals(commonC.getCode())){
						String tempid=commonC.getResult();
						context.IsUsingDevice=true;
						// The returned result is kept under "tempId" so that stopTest can name the
						// measurement to end.
						SPUtil.setStringValue(context.getApplicationContext(), "tempId", tempid);
						context.changeTestBloodBtToStop();
						ToastUtil.showToast(context.getApplicationContext(), description);
						
					}else{
						ToastUtil.showToast(context.getApplicationContext(), description);
						
					}
					
				}
				// Dismissal runs after every reply that reaches onSuccess, whatever its content.
				progressbar.dismiss();

			}
		});
	}
	
	//停止血压测量
	public static void stopTest(final PatientDetailsActivity context,final SVProgressHUD progressbar){
		progressbar.showWithStatus("正在断开连接...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// This is the id saved by a successful startTest; the server uses it to identify which
		// measurement to end.
		String tempId = SPUtil.getStringValue(context.getApplicationContext(), "tempId");
		params.addQueryStringParameter("tempId",tempId);
				
		String url="http://203.0.113.10:8080/online/kang/endTest";
		http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressbar.dismiss();
				ToastUtil.showToast(context.getApplicationContext(), "断开失败");
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				Log.i(TAG, "****************停止血压测量result="+result);
				if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					Gson gson=new Gson();
					CommonC commonC=gson.fromJson(result, CommonC.class);
					String description=commonC.getDescription();
					if(commonC!=null&&"0".equals(commonC.getCode())){
						context.IsUsingDevice=false;
						// Blanking the stored id means a later stop cannot reuse the id of a
						// measurement that has already ended.
						SPUtil.setStringValue(context.getApplicationContext(), "tempId", "");
						context.changeTestBloodBtToStart();
						ToastUtil.showToast(context.getApplicationContext(), description);
						
					}else{
						ToastUtil.showToast(context.getApplicationContext(), description);
						
					}
					
				}
				progressbar.dismiss();
				
			}
		});
	
	}

}
