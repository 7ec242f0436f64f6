/*
 * Lets the doctor pick consultation colleagues from a server list and returns them to the caller.
 * onCreate reads the optional "hz_date" extra and wires row clicks. It then fetches doctors with
 * the saved uid, that date and the login token. doctorlist and selectDoctorMap share list
 * positions as keys: the fetch fills both in step, the row listener flips entries, and the confirm
 * button walks the list to build the result. Confirming returns result code 888 with the chosen
 * doctors under "invitellist"; back returns no result.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.selbevo.doctor.adapter.ConsulSelectDoctorAdapter;
import com.selbevo.doctor.bean.ConsulInviteDoctor;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择会诊医生，返回888和选中的医生列表invitellist
 */
public class ConsulSelectDoctorsActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;//确定
	@ViewInject(R.id.lv_doctor)
	private ListView lv_doctor;

	private SVProgressHUD progressbar;

	private List<ConsulInviteDoctor> doctorlist = new ArrayList<ConsulInviteDoctor>();
	/**
	 * Checked state keyed by list position; every index of doctorlist gets false when data loads,
	 * and a missing key is treated as unchecked.
	 */
	private Map<Integer, Boolean> selectDoctorMap = new HashMap<Integer, Boolean>();
	private ConsulSelectDoctorAdapter consulSelectDoctorAdapter;

	/**
	 * Empty when the extra is absent; it is sent as is either way.
	 */
	private String hz_date = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consul_select_doctors);
		ViewUtils.inject(this);
		title.setText("选择医生");
		tv_topright.setText("确定");
		back_button.setImageResource(R.drawable.icon_back);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("hz_date") != null) {
			hz_date = bundle.getString("hz_date");
		}

		lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击一行切换选中状态
				ConsulSelectDoctorAdapter.ViewHolder holder = (ConsulSelectDoctorAdapter.ViewHolder) view.getTag();
				// Relies on the adapter storing its ViewHolder as each row view's tag; the map is
				// written from the checkbox after the toggle, so both hold the same state.
				holder.cb_select.toggle();
				selectDoctorMap.put(position, holder.cb_select.isChecked());
			}
		});

		// The HUD is created before the request so both callbacks can dismiss it.
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the HUD from outliving the activity when it closes mid-load.
		progressbar.dismiss();
	}

	/**
	 * 获取可邀请的会诊医生
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("hz_date", hz_date);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/getHzDoctorList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "****************会诊医生列表result=" + result);
				// Only a non-empty, well-formed JSON body is parsed; anything else gets a generic
				// failure toast.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelConsulListC.class, ConsulInviteDoctor.class);
					ModelConsulListC<ConsulInviteDoctor> doctorC = new Gson().fromJson(result, objectType);
					// Code "1" with at least one doctor replaces the list; an empty or failed
					// answer only toasts and leaves the list as it was.
					if (doctorC != null && "1".equals(doctorC.getCode())
							&& doctorC.getResult() != null && doctorC.getResult().size() > 0) {
						// Clearing both collections together keeps map keys matching list
						// positions.
						doctorlist.clear();
						selectDoctorMap.clear();
						doctorlist.addAll(doctorC.getResult());
						for (int i = 0; i < doctorlist.size(); i++) {
							selectDoctorMap.put(i, false);
						}
						showListView();
					} else {
						ToastUtil.showToast(getApplicationContext(), "暂无可邀请的医生");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				progressbar.dismiss();
			}
		});
	}

	private void showListView() {
		if (consulSelectDoctorAdapter == null) {
			// The adapter receives these same list and map objects, so later changes only need
			// notifyDataSetChanged.
			consulSelectDoctorAdapter = new ConsulSelectDoctorAdapter(this, doctorlist, selectDoctorMap, true);
			lv_doctor.setAdapter(consulSelectDoctorAdapter);
		} else {
			consulSelectDoctorAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 确定：返回选中的医生
	 */
	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {
		ArrayList<ConsulInviteDoctor> invitellist = new ArrayList<ConsulInviteDoctor>();
		// Example: three doctors with positions 0 and 2 checked give a two-item list in the
		// original order.
		for (int i = 0; i < doctorlist.size(); i++) {
			Boolean checked = selectDoctorMap.get(i);
			if (checked != null && checked) {
				invitellist.add(doctorlist.get(i));
			}
		}
		// An empty selection keeps the screen open instead of returning an empty list.
		if (invitellist.size() == 0) {
			ToastUtil.showToast(getApplicationContext(), "请选择会诊医生");
			return;
		}
		Intent data = new Intent();
		data.putExtra("invitellist", invitellist);
		// Callers check for 888, not RESULT_OK.
		setResult(888, data);
		finish();
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
