/*
 * Handles JPush broadcasts and turns each one into a screen change, based on the "extr_msg" code
 * in the push's JSON extras. For custom messages, code "10" opens the incoming-call screen after a
 * short delay. Code "11" later closes the video screen if it is on top. For opened notifications,
 * the code picks the screen to start, and "msg_info" supplies the ids it needs. Registration is
 * only logged, arrived notifications are ignored, and any other action is logged as unhandled.
 */
package com.selbevo.doctor.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selbevo.doctor.CallRequestActivity;
import com.selbevo.doctor.ConsulRecordDetailsActivity;
import com.selbevo.doctor.LeaveMessageDetailsActivity;
import com.selbevo.doctor.MyContractActivity;
import com.selbevo.doctor.MyOrderActivity;
import com.selbevo.doctor.PatientBloodPreHisActivity;
import com.selbevo.doctor.application.MyApplication;
import com.selbevo.doctor.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushBroadcastReceiver";

    @Override
	public void onReceive(final Context context, Intent intent) {

		// The extras JSON carries "extr_msg", which selects the branch, and sometimes "msg_info",
		// which is parsed again only inside the branches that need it.
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.i(TAG,"************************收到了自定义消息@@消息内容是:" + message);
		Log.i(TAG,"************************收到了自定义消息@@消息extra是:" + extras);
		Log.i(TAG,"************************接收到消息intent=" + intent.getAction());
		// Both values start empty. If the extras are empty, are not JSON, or lack a key, the value
		// stays "" and no code branch below matches, so nothing is launched.
		String extr_msg="";
		String msg_info="";
		
		if(!(TextUtils.isEmpty(extras))){
			try {
				JSONObject jsonObject = new JSONObject(extras);
				extr_msg = jsonObject.getString("extr_msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.i(TAG,"************************注册成功回调="+intent.getAction());
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 11为拒绝,10为直接呼叫
			if(extr_msg.equals("10")){			
				if(!(TextUtils.isEmpty(extras))){
					try {
						JSONObject jsonObject = new JSONObject(extras);
						msg_info = jsonObject.getString("msg_info");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// "msg_info" is pipe-delimited, and the bar is escaped because split takes a
				// regex. For example, "12|abc|Li" gives relation "12", caller id "abc" and caller
				// name "Li". With fewer than three parts, nothing is scheduled.
				final String[] splitinfo=msg_info.split("\\|");
				if (splitinfo.length < 3) {
					return;
				}
				final String relationIdstr=splitinfo[0];
				final String callingid=splitinfo[1];
				final String callingname=splitinfo[2];
				
				// 直接呼叫
				Handler handler = new Handler();
				// The Handler is created on the thread running onReceive, and the start is
				// deferred by 1500 ms.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// An empty first field, as in "|abc|Li", leaves relationId at 0.
						int relationId=0;
						if(!(TextUtils.isEmpty(relationIdstr))){
 							relationId=Integer.parseInt(relationIdstr);
 						 } 
						Intent intent10 = new Intent();
						// NEW_TASK is required because the activity is started from a receiver
						// context, not from an Activity.
						intent10.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent10.setClass(context.getApplicationContext(), CallRequestActivity.class);
						intent10.putExtra("relationId", relationId);
						intent10.putExtra("callingid", callingid);
						intent10.putExtra("callingname", callingname);
						context.startActivity(intent10);
					}
				}, 1500);	
			}else if(extr_msg.equals("11")){
				Log.i(TAG,"************************判断是  拒绝  呼叫 推送");
				// 拒绝 呼叫 推送 时 关闭呼叫界面
				Handler handler = new Handler();
				// After 5500 ms, the screen on top is checked. If the user has already left the
				// call screen by then, nothing is closed.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MyApplication app = (MyApplication) context.getApplicationContext();
						Activity topactivity = app.getCurrentActivity();
						 
						String activityname = "";
						
						if(topactivity!=null){
							// getLocalClassName is relative to the app package, so only the app's
							// tencent.activity.AvActivity matches.
							activityname = topactivity.getLocalClassName();
						}
						if (!(TextUtils.isEmpty(activityname))) {
							if (activityname.equals("tencent.activity.AvActivity")) {
								topactivity.finish();
								topactivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								ToastUtil.showToast(context.getApplicationContext() , "对方已拒绝！请稍后再呼叫！");
							}
						}
					}
				}, 5500);
			}
			
		}else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 收到通知不做处理
		}else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			// Only codes 1, 6, 7, 9, 13, 14 and 18 start a screen. Any other code, or a missing
			// one, does nothing.
			Log.i(TAG,"************************进入打开判断");
			//点击打开通知类容后进入响应的activity
			if(extr_msg.equals("1")) {    //跳转订单界面
				Intent intent1 = new Intent();
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.setClass(context.getApplicationContext(), MyOrderActivity.class);
				context.startActivity(intent1);
			}else if(extr_msg.equals("6") || extr_msg.equals("7")) {    //跳转留言详情界面
				if(!(TextUtils.isEmpty(extras))){
					try {
						JSONObject jsonObject = new JSONObject(extras);
						msg_info = jsonObject.getString("msg_info");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent6 = new Intent();
				intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent6.setClass(context.getApplicationContext(), LeaveMessageDetailsActivity.class);
				// If "msg_info" was absent, an empty postid is passed on.
				intent6.putExtra("postid", msg_info);
				context.startActivity(intent6);
			}else if(extr_msg.equals("9")) {    //跳转带患者id的血压历史界面
				if(!(TextUtils.isEmpty(extras))){
					try {
						JSONObject jsonObject = new JSONObject(extras);
						msg_info = jsonObject.getString("msg_info");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent9 = new Intent();
				intent9.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent9.setClass(context.getApplicationContext(), PatientBloodPreHisActivity.class);
				intent9.putExtra("isCaseBloodPre", "0");
				intent9.putExtra("patientid", msg_info);
				context.startActivity(intent9);				
			}else if(extr_msg.equals("13") || extr_msg.equals("14")) {    //跳转咨询单明细界面
				if(!(TextUtils.isEmpty(extras))){
					try {
						JSONObject jsonObject = new JSONObject(extras);
						msg_info = jsonObject.getString("msg_info");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
				// This needs at least four parts, for example "N1|D1|M1|S1". With three or fewer,
				// all four fields stay empty. If any field is empty, the check below blocks the
				// launch.
				String[] splitinfo=msg_info.split("\\|");
				String hz_no = "";
				String hz_date = "";
				String is_major = "";
				String source_c = "";
				if (splitinfo.length > 3) {
					hz_no=splitinfo[0];
					hz_date=splitinfo[1];
					is_major=splitinfo[2];
					source_c=splitinfo[3];
				}
				if (!(TextUtils.isEmpty(hz_no)) && !(TextUtils.isEmpty(hz_date)) 
						&& !(TextUtils.isEmpty(is_major)) && !(TextUtils.isEmpty(source_c))) {					
					Intent intent13 = new Intent();
					intent13.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent13.setClass(context.getApplicationContext(), ConsulRecordDetailsActivity.class);
					intent13.putExtra("hz_no", hz_no);
					intent13.putExtra("hz_date", hz_date);
					intent13.putExtra("is_major", is_major);
					intent13.putExtra("source_c", source_c);
					context.startActivity(intent13);
				}
			}else if(extr_msg.equals("18")) {    //跳转合同界面
				Intent intent18 = new Intent();
				intent18.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent18.setClass(context.getApplicationContext(), MyContractActivity.class);
				context.startActivity(intent18);
			}
		} else {
			// Any other action is only logged.
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

}
