/*
 * Shows a paged grid of photo groups for one patient and photo type, both read from the extras.
 * Each onResume and each pull-down resets to page 1, empties the list and fetches; each pull-up
 * requests the next page and appends it. Responses land in listitem, the same list the adapter was
 * built on, and showview either binds that adapter once or tells it the data changed. Tapping a
 * cell opens PicDetailsActivity with the group id shown in that cell.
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
import com.selbevo.doctor.adapter.PicListAdapter;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.Pic;
import com.selbevo.doctor.bean.PicC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表界面
 */
public class PicListActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * 1-based page number, sent to the server as page_nums.
	 */
	protected int page = 1;
	/**
	 * Both this and type are replaced from the extras when a Bundle exists; a missing key then
	 * yields null.
	 */
	protected String patientid = "";
	protected String type = "";
	private SVProgressHUD progressbar;
	private PicListAdapter picListAdapter = null;// 自定义适配器
	/**
	 * Shared with the adapter, so it must be changed in place with clear and addAll, never
	 * reassigned, or the grid stops seeing updates.
	 */
	private List<Pic> listitem = new ArrayList<Pic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.home_myorder);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras(); //获取传递过来的数据
		if (bundle != null) {
			patientid = bundle.getString("patientid");
			type = bundle.getString("type");
		}
		title.setText("照片列表");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	protected void onResume() {
		super.onResume();
		// onResume also follows the first onCreate, so the initial load happens here, and
		// returning from the details screen reloads from page 1.
		page = 1;
		listitem.clear();
		getData();
	}

	// 获取服务器照片列表，用于刷新和加载更多
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", patientid);
		params.addQueryStringParameter("type", type);
		// For example, after two pull-ups from a fresh load page is 3 and "3" is sent.
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", getToken());

		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getListImgsOrSearch";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						gv_list.onRefreshComplete();
						ToastUtil.showToast(getApplicationContext(), "获取用药记录信息失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "照片列表数据*******************result="
								+ result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								Type objectType = JsonUtils.getType(ModelC.class,
										PicC.class);
								ModelC<PicC> modelc = new Gson().fromJson(	
										result, objectType);
								String description = modelc.getDescription();
								if (modelc != null
										&& "0".equals(modelc.getCode())) {
									List<Pic> list = modelc.getResult()
											.getList();
									if (list != null && list.size() > 0) {
										// Pages accumulate: a first page of 10 items followed by a
										// second page of 10 leaves 20 in the grid.
										listitem.addAll(list);
									} else {
										// Shown for any empty page, including a pull-up past the
										// last page.
										ToastUtil.showToast(
												getApplicationContext(),
												"暂无数据");
									}

								} else {
									ToastUtil.showToast(getApplicationContext(),
											description);
								}
							}
						}
						// Ends the pull indicator on the success path; onFailure does the same, so
						// neither outcome leaves the grid in its refreshing state.
						gv_list.onRefreshComplete();
						progressbar.dismiss();
						// Runs even when the response was unusable, so the adapter gets bound
						// after the first reply.
						showview();
					}
				});

	}

	private void showview() {
		if (picListAdapter == null) {
			picListAdapter = new PicListAdapter(this, listitem);// 创建适配器实例对象
			gv_list.setAdapter(picListAdapter);// 适配器与视图绑定
		} else {
			picListAdapter.notifyDataSetChanged();// 视图更新
		}
	}

	// 初始化监听事件
	private void initEvent() {

		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The group id comes from the text of a view inside the tapped cell, so the cell
				// layout must contain tv_group_img.
				TextView tv_group_img = (TextView) view.findViewById(R.id.tv_group_img);
				String group_img = (String) tv_group_img.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						PicDetailsActivity.class);// 创建意图
				intent.putExtra("group_img", group_img);
				startActivity(intent);// 跳转
			}
		});

		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Same reset as onResume: back to page 1 with the list emptied before fetching.
				page = 1;
				listitem.clear();
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				page++;
				getData();
			}

		});

	}

	// 刷新控件指示器
	private void initIndicator() {
		// The flags (true, false) pick the pull-down header labels; (false, true) below picks the
		// pull-up footer labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
