/*
 * Lists wallet transactions in a paged pull-to-refresh grid. It shows either all of the doctor's
 * income and expense or, when a non-empty patientid extra arrives, only the records for that
 * patient. That extra chooses the title in onCreate, and in getMoneyDetailsData it chooses both
 * the endpoint and whether a pid parameter is sent. onResume and pull-down restart from page 0
 * with an empty list, while pull-up raises the page and appends the next batch. The adapter wraps
 * listitem once and is only notified after that.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.selbevo.doctor.adapter.WalletDetailsAdapter;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.bean.WalletDetails;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// 列表页面
public class MyWalletDetailsActivity extends BaseActivity {
	
	// 列表页面需变更的内容
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * Built by showview on the first completed load and bound to the same listitem that each load
	 * changes.
	 */
	private WalletDetailsAdapter walletDetailsAdapter = null;
	private List<WalletDetails> listitem = new ArrayList<WalletDetails>();
	/**
	 * Zero-based here: reset to 0 on resume and on pull-down, and raised by one on pull-up.
	 */
	private int page = 0;
	/**
	 * A null or empty value, from missing extras, a missing key or the empty string the wallet
	 * screen sends, selects the overall list.
	 */
	private String patientid = "";//病人id
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;// 返回键
	@ViewInject(R.id.titleText)
	private TextView title;// 标题
	
	// 进度条
	private SVProgressHUD progressbar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		// 填充内容
		setContentView(R.layout.money_details);
		// 绑定注解
		ViewUtils.inject(this);
		//获取传递过来的参数
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so the empty default is kept.
		if (bundle != null) {
			patientid = bundle.getString("patientid");
		}
		
		initEvent();//监听
		
		// 设置标题
		if (!TextUtils.isEmpty(patientid)) {
			// A patient id switches the title to that patient's transaction records; otherwise the
			// overall income and expense title is used.
			title.setText("交易记录");
		}else {
			title.setText("收支明细");
		}
		
		back_button.setImageResource(R.drawable.icon_back);// 加载返回图片
		
		// 进度条
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before reloading from page 0 stops each return to the screen from appending a
		// second copy of the rows.
		page = 0;
		listitem.clear();
		//获取数据
		getMoneyDetailsData();
	}
	
	/**
	 * 监听事件
	 */
	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
		// 列表的下拉加载和上拉刷新的指示器
		initIndicator();
		// 设置下拉刷新数据监听器
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新
				page = 0;
				listitem.clear();
				getMoneyDetailsData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 上拉加载更多
				page++;
				// 调取后台获取数据的动作
				getMoneyDetailsData();
			}
		});
	}
	
	/**
	 * 初始化列表的下拉加载和上拉刷新的指示器
	 */
	private void initIndicator() {
		// 设置下拉刷新的标签
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		// 设置上拉加载的标签
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	/**
	 * 获取钱包收支明细
	 */
	private void getMoneyDetailsData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		// Sent as uid to both endpoints; only the per-patient endpoint also receives pid.
		params.addQueryStringParameter("uid",uid);
		
		String url = "";
		// With a patient id the request goes to the per-patient endpoint with pid added; with an
		// empty id it goes to the overall list endpoint without pid.
		if (!TextUtils.isEmpty(patientid)) {
			params.addQueryStringParameter("pid",patientid);
			url = "http://203.0.113.1:8080/online/pcweb/hzcon/getDocDetailByPatientId";
		}else {
			url = "http://203.0.113.1:8080/online/pcweb/hzcon/getDetalListById";
		}
		
		params.addQueryStringParameter("page",page+"");
		params.addQueryStringParameter("token",getToken());//验证
		
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpexception, String s) {
				// Stops the pull spinner too, so a failed pull does not stay in its refreshing
				// state.
				gv_list.onRefreshComplete();
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "获取明细信息失败，请检测网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "************************获取余额数据result="+result);
				if (!TextUtils.isEmpty(result)) {
					// 解析数据
					if(JsonUtils.isGoodJson(result)){
						// Asks JsonUtils for ModelConsulListC<WalletDetails>, so Gson fills the
						// result list with typed WalletDetails rows.
						Type type = JsonUtils.getType(ModelConsulListC.class,WalletDetails.class);
						Gson gson = new Gson();
						ModelConsulListC<WalletDetails> walletDetailsC = gson.fromJson(result,type);
						// This response type carries its text in getMessage, not in getDescription
						// as on the other two screens.
						String msg = walletDetailsC.getMessage();
						// Unlike the subsidy and balance endpoints, success here is code "1".
						if (walletDetailsC != null && (("1").equals(walletDetailsC.getCode()))) {
							List<WalletDetails> temptlistItem = walletDetailsC.getResult();
							// An empty page shows the server's message and keeps the rows already
							// loaded.
							if (temptlistItem != null && temptlistItem.size() >0) {
								listitem.addAll(temptlistItem);
							}else {
								ToastUtil.showToast(getApplicationContext(), msg);
							}
						}else {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
				}
				// Reached after every success reply, including unparsable ones or ones with
				// another code, so the spinners always stop and the grid is redrawn.
				gv_list.onRefreshComplete();
				progressbar.dismiss();
				
				// 显示列表
				showview();
			}
		});
	}

	/**
	 * 展示列表
	 */
	private void showview() {
		
		// The first completed load binds the adapter; later loads only notify it, because listitem
		// stays the same instance.
		if (walletDetailsAdapter == null) {
			
			walletDetailsAdapter = new WalletDetailsAdapter(this, listitem);
			gv_list.setAdapter(walletDetailsAdapter);
		} else {
			walletDetailsAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		// 返回键
		finish();
	}
	
}
