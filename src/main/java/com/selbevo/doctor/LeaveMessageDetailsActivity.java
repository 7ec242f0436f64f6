/*
 * Shows one message thread, with the patient's question as a header and the replies in a list, and
 * lets the doctor post a reply. onCreate reads the postid extra and calls getData. getData loads
 * the question, the reply list, the doctor and user image strings and the patient name, then hands
 * the replies to showview. tv_send checks the input and calls sendMsg. On a success code, sendMsg
 * clears the input, drops the list's adapter and calls getData again, so showview builds a new
 * adapter for the reloaded thread.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.selbevo.doctor.adapter.LeaveMsgDetalsAdapter;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.LeaveMsgDetails;
import com.selbevo.doctor.bean.LeaveMsgDetailsItem;
import com.selbevo.doctor.bean.LeaveMsgDetailsTitle;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 留言详情界面
 */
public class LeaveMessageDetailsActivity extends BaseActivity{
	
	private SVProgressHUD progressbar;	
	@ViewInject(R.id.back_button)//返回
	private ImageView back_button;
	@ViewInject(R.id.tv_header)
	private TextView tv_header;
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.lv_list)// 列表item控件
	private ListView lv_list;
	private LeaveMsgDetalsAdapter leaveMsgDetalsAdapter=null;	
	/**
	 * getData replaces this reference with the server's list instead of filling it, so an existing
	 * adapter would still hold the earlier list.
	 */
	private List<LeaveMsgDetailsItem> listitem =new ArrayList<LeaveMsgDetailsItem>() ;
	
	@ViewInject(R.id.et_msg)// 发送内容
	private EditText et_msg;
	
	private TextView headtextview;
	private String reply_content;
	
	// 存储图片
	private String doctor_img="";
	private String user_img="";
	
	private String postid="";
	private int page =1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leave_msg_details);
		ViewUtils.inject(this);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			// Without extras, postid stays empty and is sent as the id parameter as it is.
			postid = bundle.getString("postid");
		}
		back_button.setImageResource(R.drawable.icon_back);
		
		
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");	
		
		getData();
		
		initView();
		
	}
	
	private void initView() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		progressbar.dismiss();
	}
	
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("id", postid);
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getCardDetailList";
		// Responses may be served from the xUtils HTTP cache for up to 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String s) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity","*********************************互动留言详细返回结果result="+ result);
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					progressbar.dismiss();
					return;
				}
				Type type = JsonUtils.getType(ModelC.class,LeaveMsgDetails.class);
				ModelC<LeaveMsgDetails> leaveMsgDetailsC = new Gson().fromJson(result,type);
				// Only code "0" counts as success; a null parse or any other code shows the
				// failure toast and dismisses the HUD.
				if (leaveMsgDetailsC == null || !"0".equals(leaveMsgDetailsC.getCode())) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					progressbar.dismiss();
					return;
				}
				
				listitem = leaveMsgDetailsC.getResult().getAnswerMap();
				doctor_img = leaveMsgDetailsC.getResult().getDoc_img();
				user_img = leaveMsgDetailsC.getResult().getUser_img();
				String user_name = leaveMsgDetailsC.getResult().getUser_name();
				if(!TextUtils.isEmpty(user_name)){
					// The screen title is replaced by the patient's name only when the server
					// returns a non-empty one.
					title.setText(user_name);
				}
				
				LeaveMsgDetailsTitle titleitem = leaveMsgDetailsC.getResult().getQuestionMap();
				// The question text is shown in the fixed header above the reply list.
				tv_header.setText("患者问题："+titleitem.getCard_content());

	            // With no replies, showview is not called and the list keeps whatever adapter it
	            // has, which is none after a send.
	            if(listitem!=null&&listitem.size()>0){
	            	if(listitem.size()>6){
	            		// With more than 6 replies, for example 7, the list is stacked from the
	            		// bottom so its last rows are in view.
	            		lv_list.setStackFromBottom(true);
	            	}
	            	
	            	showview();
	            } 
	            
	            // The HUD is dismissed here for both the first load and the reload that follows a
	            // successful send.
	            progressbar.dismiss();
			}
		});	
	}

	private void showview() {
		if (leaveMsgDetalsAdapter == null) {
			leaveMsgDetalsAdapter = new LeaveMsgDetalsAdapter(
					LeaveMessageDetailsActivity.this, listitem,doctor_img,user_img);
			lv_list.setAdapter(leaveMsgDetalsAdapter);
		} 
		else {
			leaveMsgDetalsAdapter.notifyDataSetChanged();
		}
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		//返回按钮
		finish();	
	}
	@OnClick(R.id.tv_send)
	private void tv_send(View view){
		//发送回复
		reply_content = et_msg.getText().toString();
		if (TextUtils.isEmpty(reply_content)) {
			Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT)
			.show();
			return;
		} else {
			sendMsg();
		}
	}
	private void sendMsg() {
		// This HUD is dismissed by the failure branches, or on success by the getData reload.
		progressbar.showWithStatus("正在提交");
		HttpUtils http = new HttpUtils();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		// The thread id travels as card_id here but as id in getData.
		params.addQueryStringParameter("card_id", postid);
		params.addQueryStringParameter("uid", uid);
		params.addBodyParameter("reply_content", reply_content);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/addDoctorAnswer";
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						Log.i("BaseActivity", "回复数据   *************************************" + result);
						if (TextUtils.isEmpty(result)|| !JsonUtils.isGoodJson(result)) {
							progressbar.dismiss();
							ToastUtil.showToast(getApplicationContext(), "发送失败");
							return;
						}					
						Gson gson = new Gson();
						CommonC commonC = gson.fromJson(result, CommonC.class);
						if (commonC != null && "0".equals(commonC.getCode())) {
							ToastUtil.showToast(getApplicationContext(), "发送成功");
							et_msg.setText("");
							// Removing the adapter and nulling the field makes showview build a
							// new adapter around the list that getData assigns.
							lv_list.setAdapter(null);
							leaveMsgDetalsAdapter=null;
							// 重新加载数据
							getData();							
						} else {
							progressbar.dismiss();
							ToastUtil.showToast(getApplicationContext(), "发送失败");
							return;
						}

					}

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(), "发送失败");
						progressbar.dismiss();
					}


				});
	}
}
