/*
 * Shows the doctor's configured contract prices and lets them add one. onCreate binds an
 * ArrayAdapter to listCostName and loads the prices. tv_submit checks that day and cost are
 * filled, submit posts them, and a successful save clears the inputs and reloads the list. Both
 * requests share one HUD: the load always dismisses it, and a successful save leaves it showing
 * until the reload finishes.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.selbevo.doctor.bean.ContractCost;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 签约价格：查看和设置签约天数对应的费用
 */
public class ContractCostActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.lv_cost)
	private ListView lv_cost;//已设置的价格
	@ViewInject(R.id.et_day)
	private EditText et_day;//签约天数
	@ViewInject(R.id.et_cost)
	private EditText et_cost;//费用

	private SVProgressHUD progressbar;
	/**
	 * Display strings behind costAdapter; every update goes through this same list instance
	 * followed by notifyDataSetChanged.
	 */
	private List<String> listCostName = new ArrayList<String>();
	private ArrayAdapter<String> costAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contract_cost);
		ViewUtils.inject(this);
		title.setText("签约价格");
		back_button.setImageResource(R.drawable.icon_back);
		// The adapter is bound before loading, so the callback only has to notify it.
		costAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listCostName);
		lv_cost.setAdapter(costAdapter);
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		getContractCostData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}

	/**
	 * 获取已设置的签约费用
	 */
	private void getContractCostData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The load sends the stored uid under "id", while submit sends it under "uid".
		params.addQueryStringParameter("id", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/getSignedCost";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取签约费用信息失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取签约费用******************result=" + result);
				// Cleared before parsing, so a failed or unreadable answer leaves an empty list
				// rather than stale rows.
				listCostName.clear();
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelConsulListC.class, ContractCost.class);
					ModelConsulListC<ContractCost> contractCostC = new Gson().fromJson(result, objectType);
					// A code other than "1" shows no toast; the list just stays empty.
					if (null != contractCostC && "1".equals(contractCostC.getCode())) {
						List<ContractCost> contractCostList = contractCostC.getResult();
						if (null != contractCostList && contractCostList.size() > 0) {
							for (ContractCost contractCost : contractCostList) {
								// Example: day 30 and cost 200 produce the row "30天200元".
								listCostName.add(contractCost.getDay() + "天" + contractCost.getCost() + "元");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "还没有设置签约价格");
						}
					}
				}
				costAdapter.notifyDataSetChanged();
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 保存
	 */
	@OnClick(R.id.tv_submit)
	private void tv_submit(View v) {
		String day = et_day.getText().toString().trim();
		String cost = et_cost.getText().toString().trim();
		// Only emptiness is checked; the trimmed values are sent as typed.
		if (TextUtils.isEmpty(day)) {
			ToastUtil.showToast(getApplicationContext(), "请输入签约天数");
			return;
		}
		if (TextUtils.isEmpty(cost)) {
			ToastUtil.showToast(getApplicationContext(), "请输入签约费用");
			return;
		}
		submit(day, cost);
	}

	private void submit(String day, String cost) {
		// Reuses the same HUD, switching it to the submitting status.
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("day", day);
		params.addQueryStringParameter("cost", cost);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/setSignedCost";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "提交失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "设置签约费用******************result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					ResultC rc = new Gson().fromJson(result, ResultC.class);
					if (rc != null && "1".equals(rc.getCode())) {
						ToastUtil.showToast(getApplicationContext(), "保存成功");
						et_day.setText("");
						et_cost.setText("");
						// The return skips the dismiss below, because the reload's own callbacks
						// dismiss the HUD once the refreshed list arrives.
						getContractCostData();
						return;
					} else {
						ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
					}
				} else {
					// An error code and an unreadable body both end with the same retry message.
					ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
				}
				progressbar.dismiss();
			}
		});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
