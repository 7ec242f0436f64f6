/*
 * Shows a patient's blood-pressure history in a paged pull-to-refresh grid and links to
 * statistics. onCreate reads the patientid and tel extras and shows the phone line only when tel
 * is present. It then sets up pulling and loads page 1. Every load appends the server's items to
 * listitem: pulling down resets page to 1 and clears the list first, while pulling up advances
 * page. Both request callbacks end in showListView, which refreshes the grid, ends the pull
 * animation and dismisses the HUD.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.BloodHistoryAdapter;
import com.selbevo.doctor.bean.BloodHistory;
import com.selbevo.doctor.bean.BloodHistoryItem;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者测量数据：血压历史记录，右上角进入统计
 */
public class PatientBloodPreHisActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;//统计
	@ViewInject(R.id.tv_tel)
	private TextView tv_tel;//患者电话
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	private SVProgressHUD progressbar;
	private BloodHistoryAdapter bloodHistoryAdapter;
	/**
	 * Accumulates every loaded page; the adapter holds this same list.
	 */
	private List<BloodHistoryItem> listitem = new ArrayList<BloodHistoryItem>();
	/**
	 * 1-based page number, sent as page_nums.
	 */
	private int page = 1;

	private String patientid = "";
	private String tel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_bloodpre_his);
		ViewUtils.inject(this);
		title.setText("测量数据");
		tv_topright.setText("统计");
		back_button.setImageResource(R.drawable.icon_back);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			patientid = bundle.getString("patientid");
			tel = bundle.getString("tel");
		}
		// A missing tel hides the line entirely instead of showing an empty label.
		if (!TextUtils.isEmpty(tel)) {
			tv_tel.setText("患者电话：" + tel);
			tv_tel.setVisibility(View.VISIBLE);
		} else {
			tv_tel.setVisibility(View.GONE);
		}

		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		initEvent();
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}

	private void initEvent() {
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The cleared list reaches the grid only when showListView next notifies the
				// adapter.
				page = 1;
				listitem.clear();
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Example: after pages 1 and 2 are shown, pulling up requests page 3 and appends
				// its rows below.
				page++;
				getData();
			}
		});
	}

	/**
	 * 设置上下拉提示器
	 */
	private void initIndicator() {
		// This proxy covers only the top (pull-down) indicator; the next one covers the bottom.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	/**
	 * 获取血压历史记录
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("patient_id", patientid);
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getBloodHistory";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
				// Still calls showListView, so the pull animation and HUD end after a network
				// error.
				showListView();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "****************血压历史result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelC.class, BloodHistory.class);
					ModelC<BloodHistory> bloodHistoryC = new Gson().fromJson(result, objectType);
					// This endpoint reports success with code "0"; any other code shows the
					// server's description text.
					if (bloodHistoryC != null && "0".equals(bloodHistoryC.getCode())) {
						BloodHistory bloodHistory = bloodHistoryC.getResult();
						if (bloodHistory != null && bloodHistory.getList() != null
								&& bloodHistory.getList().size() > 0) {
							listitem.addAll(bloodHistory.getList());
						} else {
							ToastUtil.showToast(getApplicationContext(), "暂无数据");
						}
					} else if (bloodHistoryC != null) {
						ToastUtil.showToast(getApplicationContext(), bloodHistoryC.getDescription());
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				showListView();
			}
		});
	}

	private void showListView() {
		if (bloodHistoryAdapter == null) {
			bloodHistoryAdapter = new BloodHistoryAdapter(this, listitem);
			gv_list.setAdapter(bloodHistoryAdapter);
		} else {
			bloodHistoryAdapter.notifyDataSetChanged();
		}
		// Stops the pull indicator; without it the grid stays in the refreshing state.
		gv_list.onRefreshComplete();
		progressbar.dismiss();
	}

	/**
	 * 统计
	 */
	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), StatisticsBloodActivity.class);
		// Only the patient id is passed on; tel stays on this screen.
		intent.putExtra("patientid", patientid);
		startActivity(intent);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
