/*
 * Shows the doctor's wallet balance and leads to the detail, subsidy and withdrawal screens.
 * onResume fetches the doctor's base info each time the screen is shown. showInfosView copies the
 * account holder name, card number and balance into fields that the withdrawal click reads later.
 * A withdrawal therefore needs an earlier successful load; until then balance is null and the
 * click only shows a toast.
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
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.Myinfos;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;

// 我的钱包
public class MyWalletActivity extends BaseActivity {
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;// 返回键
	
	@ViewInject(R.id.titleText)
	private TextView title;// 标题
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;// 右上角展示
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;//余额
	
	/**
	 * Created and shown in onCreate, and dismissed only by the balance request's callbacks.
	 */
	private SVProgressHUD progressbar;//进度条
	/**
	 * Together with cardno and balance, filled by showInfosView and read by tv_getmoney; null
	 * until the first successful load.
	 */
	private String name;//银行户主名
	private String cardno;//银行卡号
	private String balance;//余额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		// 填充内容
		setContentView(R.layout.my_wallet);
		// 绑定注解
		ViewUtils.inject(this);
		
		// 设置标题
		title.setText("我的钱包");
		// 设置右上角的按钮
		tv_topright.setText("明细");
		// 加载返回图片
		back_button.setImageResource(R.drawable.icon_back);
		
		//开始加载动画
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the balance after returning from any screen started
		// from here.
		super.onResume();
		//获取余额信息
		getBalanceData();
	}
	
	/**
	 * 获取余额信息
	 */
	private void getBalanceData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		// This endpoint takes the stored uid under the name docId.
		params.addQueryStringParameter("docId",uid);
		params.addQueryStringParameter("token",getToken());//验证
		String url = "http://203.0.113.1:8080/online/pcweb/ucenter/getDocBaseInfo";
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpexception, String s) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "获取余额信息失败，请检测网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "************************获取余额数据result="+result);
				if (!TextUtils.isEmpty(result)) {
					// 解析数据
					if(JsonUtils.isGoodJson(result)){
						Type type = JsonUtils.getType(ModelC.class,Myinfos.class);
						Gson gson = new Gson();
						ModelC<Myinfos> myinfosC = gson.fromJson(result,type);
						String msg = myinfosC.getDescription();
						// Code "0" is success; a success whose result is null leaves the previous
						// display unchanged.
						if (myinfosC != null && (("0").equals(myinfosC.getCode()))) {
							Myinfos myinfos = myinfosC.getResult();
							if (myinfos != null) {
								showInfosView(myinfos);
							}
						}else {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
					
				}
				progressbar.dismiss();
			}
		});
	}
	
	/**
	 * 显示数据
	 */
	protected void showInfosView(Myinfos myinfos) {
		name = myinfos.getName();
		cardno = myinfos.getCardno();
		balance = myinfos.getBalance();
		// A null or empty balance is displayed as 0.0, but the field itself stays empty, so
		// tv_getmoney still refuses the withdrawal.
		if (TextUtils.isEmpty(balance)) {
			tv_balance.setText("0.0");
		}else {
			tv_balance.setText(balance);
		}
	}
	
	/**
	 * 右上角
	 */
	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {
		//进入到钱包明细页面
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),MyWalletDetailsActivity.class);
		// An empty patientid makes the details screen load the doctor's full income and expense
		// list instead of one patient's records.
		intent.putExtra("patientid", "");
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_subsidy)
	private void tv_subsidy(View v) {
		//点击跳转到我的补贴
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),MySubsidyActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 提现
	 */
	@OnClick(R.id.tv_getmoney)
	private void tv_getmoney(View v) {
		// The checks run in order: the balance is present, then it is parsed as a float, then the
		// card number is present. Only after all three does GetMoneyActivity receive the name,
		// card number and balance.
		if (TextUtils.isEmpty(balance)) {
			ToastUtil.showToast(getApplicationContext(), "余额为空，无法提现");
		}else {
			// For example, "12.50" becomes 12.5f; text that is not a number makes parseFloat throw
			// NumberFormatException, which is not caught here.
			float floatbalance = Float.parseFloat(balance);
			if (TextUtils.isEmpty(cardno)) {
				ToastUtil.showToast(getApplicationContext(), "银行卡号为空，请到我的资料中填写卡号");
			}else {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),GetMoneyActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("cardno", cardno);
				// Sent as a float extra, so the receiving screen has to read it as a float.
				intent.putExtra("floatbalance", floatbalance);
				startActivity(intent);
			}
		}
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		// 返回键
		finish();
	}
	
}
