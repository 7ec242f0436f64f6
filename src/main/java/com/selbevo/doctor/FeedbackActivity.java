/*
 * Loads the feedback categories from the server into a spinner, then posts the chosen category and
 * the typed text as a feedback entry. onCreate shows a loading overlay, registers the spinner
 * listener and starts the category request; its success callback fills listFeedbackType and calls
 * showFeedbackType, which puts a placeholder entry in front of the category names. The spinner
 * listener and the submit handler share type_id: position 0 clears it, and any other position maps
 * to the category at position minus one. Submitting needs both a category and non-empty content,
 * and a response code of "0" closes the screen.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.Feedback;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.sp_feedback_type)
	private Spinner sp_feedback_type;	//类型
	@ViewInject(R.id.et_feedback_content)
	private EditText et_feedback_content;	//反馈内容
	
	private SVProgressHUD progressbar;	
	/**
	 * Categories in server order, replaced by the response list; index i matches spinner position
	 * i+1 because of the placeholder in front.
	 */
	private List<Feedback> listFeedbackType = new ArrayList<Feedback>();
	/**
	 * Empty string means no category is chosen, and tv_submit refuses to send while it stays
	 * empty.
	 */
	private String type_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示窗口标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mine_feedback);
		ViewUtils.inject(this);
		
		
		title.setText(getResources().getString(R.string.feedback));
		
		back_button.setImageResource(R.drawable.icon_back);
		
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("\u6b63\u5728\u52a0\u8f7d...");
		
		initEvent();
		
		getFeedbackTypeData();
	}


	/**
	 * 监听
	 */
	private void initEvent() {
		// 反馈类型选择监听，第0项为“请选择”
		sp_feedback_type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is the placeholder, so it clears the selection instead of reading the
				// list.
				if(position == 0 ){
					type_id = "";
				}else{
					// Example: with categories A and B the spinner holds placeholder, A, B;
					// picking position 2 reads index 1, which is B.
					type_id = listFeedbackType.get(position-1).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		
		
	}
	/**
	 * 反馈意见类型
	 */
	private void getFeedbackTypeData() {
		
		HttpUtils http = new HttpUtils();
		
		RequestParams params = new RequestParams();
		
		
		String url = "http://203.0.113.10:8080/online/comm/getSuggestionsType";

		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
				ToastUtil.showToast(getApplicationContext(), "\u83b7\u53d6\u610f\u89c1\u7c7b\u578b\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u8fde\u63a5");
				
				// The overlay is dismissed so the screen stays usable, but the spinner gets no
				// categories.
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result = responseInfo.result;

				Log.i("BaseActivity", "***********************\u83b7\u53d6\u53cd\u9988\u6570\u636e\u7c7b\u578bresult="+result);
				// Empty or malformed bodies skip straight to the dismiss below without any toast.
				if(!TextUtils.isEmpty(result)){
					if(JsonUtils.isGoodJson(result)){
						
						// Gson gets a Type rather than a plain class so the generic result list
						// can be read as Feedback items.
						Type objectType = JsonUtils.getType(ModelListC.class,Feedback.class);
						// 将json串解析为一个类对象
						ModelListC<Feedback> feedbackC = new Gson().fromJson(result, objectType);
						String description = feedbackC.getDescription();
						// Code "0" means success for this endpoint; any other code shows the
						// server's description as a toast.
						if (feedbackC != null && "0".equals(feedbackC.getCode())) {
							
							listFeedbackType = feedbackC.getResult();
							// An empty or missing list leaves the spinner as it was.
							if(listFeedbackType != null && listFeedbackType.size() > 0){
								showFeedbackType();
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), description);
						}
						
					}
				}
				// Reached on every success path, including empty and non-JSON bodies, so the
				// overlay never stays up after a response.
				progressbar.dismiss();
			}
			
		});
		
	}


	/**
	 * Builds the spinner entries: a fixed placeholder first, then each category's type_name in
	 * list order, so there is always one more entry than categories.
	 */
	protected void showFeedbackType() {
		
		List<String> listFeedbackTypeName = new ArrayList<String>();
		listFeedbackTypeName.add("\u8bf7\u9009\u62e9");
		for(int i = 0; i<listFeedbackType.size(); i++){
			
			String feedbackTypeName = listFeedbackType.get(i).getType_name();
			
			listFeedbackTypeName.add(feedbackTypeName);
		}
		
		if(listFeedbackTypeName != null && listFeedbackTypeName.size() > 0){
			// 反馈类型
			ArrayAdapter<String> feedbackType_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listFeedbackTypeName);
			feedbackType_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_feedback_type.setAdapter(feedbackType_adapter);
		}
	}


	/**
	 * 提交
	 */
	@OnClick(R.id.tv_submit)
	private void tv_submit(View view){
		String feedback_content = et_feedback_content.getText().toString();
		// The category is checked before the content, so with both missing only the category
		// prompt appears.
		if(TextUtils.isEmpty(type_id)){
			ToastUtil.showToast(getApplicationContext(), "\u8bf7\u9009\u62e9\u53cd\u9988\u7c7b\u578b");
		}else if(TextUtils.isEmpty(feedback_content)){
			ToastUtil.showToast(getApplicationContext(), "\u8bf7\u8f93\u5165\u53cd\u9988\u5185\u5bb9");
		}else{
			submit(feedback_content);
		}
	}


	private void submit(String feedback_content) {
		progressbar.showWithStatus("\u6b63\u5728\u63d0\u4ea4...");
		
		
		HttpUtils http = new HttpUtils();
		
		RequestParams params = new RequestParams();
		// type_id, user_id, u_type and token go into the query string while the content travels in
		// the form body; u_type is fixed at "1".
		params.addQueryStringParameter("type_id", type_id);
		params.addQueryStringParameter("user_id",SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addBodyParameter("content", feedback_content);
		params.addQueryStringParameter("u_type", "1");
		params.addQueryStringParameter("token", getToken());
		// The explicit UTF-8 form content type sets how the body, including non-ASCII feedback
		// text, is encoded.
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		
		String url = "http://203.0.113.10:8080/online/comm/responseSuggestions";

		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
				ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u8fde\u63a5");
				
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result = responseInfo.result;
				if(!TextUtils.isEmpty(result)){
					if(JsonUtils.isGoodJson(result)){
						CommonC commonC = new Gson().fromJson(result, CommonC.class);
						String description = commonC.getDescription();
						// Code "0" shows a success toast and closes the screen; any other code
						// shows the server's description and keeps the typed text for another try.
						if (commonC != null && "0".equals(commonC.getCode())) {
							
							ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u6210\u529f");
							finish();
						}else{
							ToastUtil.showToast(getApplicationContext(), description);
						}
						
					}else{
						// Non-JSON and empty bodies both get the same generic retry message.
						ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
				}
				
				// Runs after every response path, including the success path where finish has
				// already been called.
				progressbar.dismiss();
			}
			
		});
		
		
	}


	/**
	 * 返回
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		// finish closes this screen without sending anything.
		finish();
	}
	

}
