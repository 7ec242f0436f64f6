/*
 * Lists consultation invitations for the signed-in doctor in a paged pull-to-refresh grid, and
 * offers intentToSetting to open the detail screen for one invitation number. The first page is
 * requested once from onCreate, not on resume. A pull-down resets page to 0 and clears
 * invitellist, and a pull-up raises page and appends. Every response path, success or failure,
 * ends in showListView, which creates the ConsulInviteAdapter over invitellist on first use and
 * afterwards only notifies it.
 */
package com.selbevo.doctor;

import android.content.Intent;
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
import com.selbevo.doctor.adapter.ConsulInviteAdapter;
import com.selbevo.doctor.bean.ConsulInvite;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ConsulInviteActivity
 * @Description: 邀请专家列表
 * 
 */
public class ConsulInviteActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	private SVProgressHUD progressbar;
	/**
	 * The same list instance is handed to the adapter, so it is cleared and appended to, never
	 * replaced.
	 */
	private List<ConsulInvite> invitellist = new ArrayList<ConsulInvite>();
	/**
	 * A 0-based page index sent as the page parameter.
	 */
	private int page = 0;
	private ConsulInviteAdapter consulInviteAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consul_list);
		ViewUtils.inject(this);
		title.setText("邀请专家");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		initEvent();
		// Reset before the first load, so the list starts empty at page 0.
		page = 0;
		invitellist.clear();
		getData();
	}

	/**
	 * Does no reload, so returning to this screen keeps the list already loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
								
			}

		});
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The adapter is kept here. Clearing the shared list, followed by the
				// notifyDataSetChanged call in showListView, refreshes the grid.
				page=0;
				invitellist.clear();
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Not rolled back when a request fails or returns nothing, so the next pull-up
				// asks for the page after this one.
				page ++;
				getData();
			}
		});
	}
	private void initIndicator() {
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
	 * 获取数据
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Every parameter, including the doctor id read from shared preferences under "uid", goes
		// on the query string of the POST.
		params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/" + "hzcon/getTaskList";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException exception,
							String message) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
						// Called on failure too, so the adapter is attached and the grid shows
						// whatever invitellist already holds.
						showListView();
						progressbar.dismiss();
						gv_list.onRefreshComplete();
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "****************邀请专家result="+result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// Builds the generic type ModelConsulListC<ConsulInvite> for Gson. Its
							// result is read directly as the item list.
							Type objectType = JsonUtils.getType(
									ModelConsulListC.class,
									ConsulInvite.class);
							Gson gson = new Gson();
							ModelConsulListC<ConsulInvite> consulInviteC = gson.fromJson(result, objectType);
							// This endpoint signals success with code "1". Other codes, a null
							// parse, or an empty or invalid body add nothing and show no message,
							// then fall through to showListView.
							if(consulInviteC!=null && "1".equals(consulInviteC.getCode())){
								List<ConsulInvite> tempInvitelist = consulInviteC.getResult();
								// The check looks at this page alone. After page 0 gave 5 items,
								// an empty page 1 still shows the no-data toast while the 5 items
								// stay on screen.
								if(tempInvitelist!=null && tempInvitelist.size()>0){
									invitellist.addAll(tempInvitelist);
								}else {
									ToastUtil.showToast(getApplicationContext(), "暂无数据");
								}
							}
						}
						showListView();
						gv_list.onRefreshComplete();
						progressbar.dismiss();
					}

				});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		// 返回
		this.finish();

	}

	/**
	 * 跳转到会诊邀请详情
	 */
	public void intentToSetting(String consulNum) {
		// Passes the invitation number to ConsulInviteDetailActivity as the "consulNum" extra.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),
				ConsulInviteDetailActivity.class);
		intent.putExtra("consulNum", consulNum);
		startActivity(intent);
	}
	/**
	 * 显示邀请列表
	 */
	protected void showListView() {
		// The first call builds and attaches the adapter over invitellist. Later calls only notify
		// it of changes made to that list.
		if (consulInviteAdapter == null) {
			consulInviteAdapter = new ConsulInviteAdapter(
					ConsulInviteActivity.this, invitellist);
			gv_list.setAdapter(consulInviteAdapter);
		} else {
			consulInviteAdapter.notifyDataSetChanged();
		}
	}
}
