/*
 * Shows the signed-in doctor's in-progress consultation rooms in a pull-to-refresh grid, fetched
 * page by page from the server. onCreate shows a spinner, wires the listeners and loads page 0.
 * Pulling down resets page to 0 and clears the list before reloading. Pulling up advances page and
 * appends the results. Success and failure both rebind the grid and end the refresh, and tapping a
 * cell opens a RongIM group chat for the room number shown in that cell.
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
import com.selbevo.doctor.adapter.ConsulListAdapter;
import com.selbevo.doctor.bean.ConsulList;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConsulListActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	@ViewInject(R.id.titleText)
	private TextView title;

	private SVProgressHUD progressbar;

	/**
	 * Backing list shared with the adapter; each fetched page is appended to it.
	 */
	private List<ConsulList> consullist = new ArrayList<ConsulList>();
	private ConsulListAdapter consulListAdapter;

	/**
	 * Zero-based page index sent with every request.
	 */
	protected int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.consul_list);
		ViewUtils.inject(this);

		title.setText("会诊室列表");
		back_button.setImageResource(R.drawable.icon_back);

		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		initEvent();
		getData();

	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the room number from the tapped cell's rendered text rather than from
				// consullist, so the cast requires that text to be a plain String.
				TextView tv_hz_no = (TextView) view.findViewById(R.id.tv_hz_no);
				String hz_no = (String) tv_hz_no.getText();
				// The room number serves as both the group id and the chat title.
				RongIM.getInstance().startGroupChat(ConsulListActivity.this,
						hz_no, hz_no);
			}
		});

		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The list is cleared before the request, so a failed refresh leaves the grid
				// empty.
				page = 0;
				consullist.clear();
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Incremented before the request and never rolled back; after page 2 returns
				// nothing, the next pull-up asks for page 3.
				page = page + 1;
				getData();
			}
		});
	}

	/**
	 * getLoadingLayoutProxy(true, false) addresses only the header indicator and (false, true)
	 * only the footer, so each label set applies to one direction.
	 */
	private void initIndicator() {
		// 设置下拉刷新的标签
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		// 设置下拉可以刷新
		startLabels.setPullLabel("下拉可以刷新...");
		// 设置正在刷新
		startLabels.setRefreshingLabel("正在刷新...");
		// 设置放开刷新
		startLabels.setReleaseLabel("松开刷新...");

		// 设置上拉加载更多的标签
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		// 设置上拉加载更多
		endLabels.setPullLabel("上拉加载更多...");
		// 设置正在加载
		endLabels.setRefreshingLabel("正在加载...");
		// 设置松开加载更多
		endLabels.setReleaseLabel("松开加载更多...");

	}

	private void getData() {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		// The uid saved in shared preferences identifies whose rooms to list.
		params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(
				getApplicationContext(), "uid"));
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/getMyProgressHz";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
				// Calling showListView here creates the adapter even if the very first load fails,
				// so later pulls have a bound grid.
				showListView();
				progressbar.dismiss();
				gv_list.onRefreshComplete();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "****************会诊室返回结果result=" + result);
				if (!TextUtils.isEmpty(result)) {
					if (JsonUtils.isGoodJson(result)) {
						// Gson cannot recover the element type of a generic wrapper from a raw
						// class, so a Type built from the wrapper and element classes is passed
						// instead.
						Type type = JsonUtils.getType(ModelConsulListC.class,
								ConsulList.class);
						Gson gson = new Gson();
						ModelConsulListC<ConsulList> bean = gson.fromJson(
								result, type);
						if (bean != null && "1".equals(bean.getCode())) {
							List<ConsulList> tempConsullist = bean.getResult();
							// An empty page shows a toast but keeps the entries already loaded.
							if (tempConsullist != null
									&& tempConsullist.size() > 0) {
								consullist.addAll(tempConsullist);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"暂无数据");
							}
						}
					}
				}

				showListView();
				// Required to hide the header or footer indicator; without it the grid stays in
				// its refreshing state.
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});

	}

	protected void showListView() {
		// The adapter is created on the first response and bound to consullist; later calls only
		// notify it.
		if (consulListAdapter == null) {
			consulListAdapter = new ConsulListAdapter(this, consullist);
			gv_list.setAdapter(consulListAdapter);
		} else {
			consulListAdapter.notifyDataSetChanged();
		}

	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

}
