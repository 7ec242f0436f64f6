/*
 * Lets the user withdraw part of a balance to a bank card whose holder name, card number and
 * available balance arrive in the launching intent's extras. The confirm handler rejects an amount
 * that is missing, unparsable or above the balance, and otherwise asks for confirmation in a
 * dialog. Only the dialog's positive button calls submit, which posts the amount text and the
 * balance with the stored uid and token. A response code of "1" closes the screen; every other
 * outcome shows a failure toast and leaves the screen open for another try.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

/**
 * 提现
 *
 */
public class GetMoneyActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_cardno)
	private TextView tv_cardno;
	@ViewInject(R.id.tv_can_getmoney)
	private TextView tv_can_getmoney;
	@ViewInject(R.id.et_money)
	private EditText et_money;
	
	private SVProgressHUD progressbar;	
	private String name;
	private String cardno;
	/**
	 * Available balance from the extras; it stays 0 when no extras are passed, so any positive
	 * amount is then refused.
	 */
	private float floatbalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示窗口标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.get_money);
		ViewUtils.inject(this);
		
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, name and cardno stay null and concatenation shows them as the text null.
		if( bundle != null ){
			name = bundle.getString("name");
			cardno = bundle.getString("cardno");
			floatbalance = bundle.getFloat("floatbalance");
			
		}
		tv_name.setText("\u59d3       \u540d\uff1a"+name);
		tv_cardno.setText("\u94f6\u884c\u5361\u53f7\uff1a"+cardno);
		// Float concatenation prints Java's float text, so 12.5 shows as 12.5 and 100 as 100.0.
		tv_can_getmoney.setText("\u53ef\u7528\u4f59\u989d  "+floatbalance+"\u5143");
		
		title.setText("\u63d0\u73b0");
		
		back_button.setImageResource(R.drawable.icon_back);
		
		// Created here but first shown only when submit runs.
		progressbar = new SVProgressHUD(this);
		
	}
	

	/**
	 * 提现
	 */
	@OnClick(R.id.tv_confirm)
	private void tv_confirm(View view){
		// Declared final because the dialog's click listener reads it later.
		final String inputmoney = et_money.getText().toString();
		if(TextUtils.isEmpty(inputmoney)){
			ToastUtil.showToast(getApplicationContext(), "\u8bf7\u8f93\u5165\u91d1\u989d");
		}else{
			float floatInputmoney;
			try {
				floatInputmoney = Float.parseFloat(inputmoney);
			} catch (NumberFormatException e) {
				// Text that is not a number, such as "abc", gets the same prompt as empty input
				// and stops here.
				ToastUtil.showToast(getApplicationContext(), "\u8bf7\u8f93\u5165\u91d1\u989d");
				return;
			}
			
			// Only amounts strictly above the balance are refused: with a balance of 100.0, input
			// 100 passes and 100.01 is refused.
			if(floatInputmoney > floatbalance){
				ToastUtil.showToast(getApplicationContext(), "\u8f93\u5165\u91d1\u989d\u5927\u4e8e\u53ef\u7528\u4f59\u989d");
			}else{
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("\u6e29\u99a8\u63d0\u793a")
						.setMessage("\u4e3a\u4e86\u63d0\u73b0\u987a\u5229\u5b8c\u6210\uff0c\u8bf7\u4ed4\u7ec6\u6838\u5b9e\u59d3\u540d\u548c\u94f6\u884c\u5361\u53f7")
						.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// Sends the text as typed, not the parsed float, together with the
								// balance from the extras.
								submit(inputmoney, floatbalance);
							}
						})
						.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling only closes the dialog; no request is made.
								dialog.dismiss();
							}
						}).create();
				
				dialog.show();
				
			}
		}
	}


	/**
	 * 向服务器提交
	 */
	private void submit(String num, float balance) {
		
		progressbar.showWithStatus("\u6b63\u5728\u63d0\u4ea4...");
		
		HttpUtils http = new HttpUtils();
		
		RequestParams params = new RequestParams();
		// All four values travel as query parameters even though the method is POST.
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("num", num);
		// ""+balance uses Java's float text, so 50.0f is sent as "50.0".
		params.addQueryStringParameter("balance", ""+balance);
		params.addQueryStringParameter("token", getToken());
		
		String url = "http://203.0.113.10:8080/online/pcweb/hzcon/getCashToCard";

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
						ResultC resultC = new Gson().fromJson(result, ResultC.class);
						// This endpoint signals success with code "1", unlike the "0" checked by
						// the feedback requests.
						if (resultC != null && "1".equals(resultC.getCode())) {
							
							ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u6210\u529f\uff0c\u8bf7\u7559\u610f\u4f59\u989d\u53d8\u52a8");
							finish();
						}else{
							ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
						}
						
					}else{
						ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
				}
				
				// Runs after every response path, so the overlay never stays up once the server
				// answers.
				progressbar.dismiss();
			}
			
		});
		
	}
	

	/**
	 * 返回
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		// finish closes this screen without submitting anything.
		finish();
	}
	

}
