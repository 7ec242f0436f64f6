/*
 * Shows a paged, pull-to-refresh grid of the signed-in doctor's frozen subsidies and can move one
 * entry out through transfer. Each return to the screen resets to page 1 and empties the shared
 * list in onResume. getData then posts the stored uid, the page and the token, and appends the
 * decoded rows to listitem. Pull-down repeats that reset, while pull-up only raises the page, so
 * the next batch is appended after the rows already shown. The adapter is built once around
 * listitem, so later loads only change the list and notify it.
 */
package com.selbevo.doctor;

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
import com.selbevo.doctor.adapter.SubsidyAdapter;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.bean.Subsidy;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// 已冻结的补贴
public class MySubsidyActivity extends BaseActivity {
	
	// 列表页面需变更的内容
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * Created by showview on the first completed load and given listitem itself, so later loads
	 * only change that list and call notifyDataSetChanged.
	 */
	private SubsidyAdapter subsidyAdapter = null;
	/**
	 * Holds rows from every page loaded so far; it is cleared before each reload from page 1 so
	 * earlier pages are not repeated.
	 */
	private List<Subsidy> listitem = new ArrayList<Subsidy>();
	/**
	 * One-based page sent to the server: reset to 1 on resume, on pull-down and after a transfer,
	 * and raised by one on pull-up.
	 */
	protected int page = 1;
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;// 返回键
	@ViewInject(R.id.titleText)
	private TextView title;// 标题
	
	// 进度条
	public SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		// 填充内容
		setContentView(R.layout.home_myorder);
		// 绑定注解
		ViewUtils.inject(this);
		// 设置标题
		title.setText("我的补贴");
		back_button.setImageResource(R.drawable.icon_back);// 加载返回图片
		
		// 进度条
		progressbar = new SVProgressHUD(this);
		// The HUD stays up until the first getData callback dismisses it; onResume runs right
		// after onCreate and starts that request.
		progressbar.showWithStatus("正在加载...");
		
		// Listeners are installed once here; loading starts in onResume rather than onCreate, so
		// returning to the screen also refreshes the list.
		initEvent();//监听事件
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the page and clearing the list before the request means each return to the
		// screen reloads from the first page instead of appending the same rows again.
		page = 1;
		listitem.clear();
		// 获取数据
		getData();
	}
	
	/**
	 * 获取数据
	 * 已冻结的补贴
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The uid saved in preferences is sent as id and identifies whose frozen subsidies the
		// server returns.
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("id",uid);
		params.addQueryStringParameter("page",page+"");
		params.addQueryStringParameter("token",getToken());//验证
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/getDocFreezeInfo";
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpexception, String s) {
				// The pull-to-refresh spinner must be stopped as well as the HUD, or a failed pull
				// would leave the grid stuck in its refreshing state.
				progressbar.dismiss();
				gv_list.onRefreshComplete();
				ToastUtil.showToast(getApplicationContext(), "获取信息失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "补贴列表数据*************************************result=" + result);
				if (!TextUtils.isEmpty(result)) {
					// 解析数据
					if(JsonUtils.isGoodJson(result)){
						// Asks JsonUtils for the parameterized type ModelListC<Subsidy>, so Gson
						// fills the result list with typed Subsidy rows.
						Type type = JsonUtils.getType(ModelListC.class,Subsidy.class);
						Gson gson = new Gson();
						ModelListC<Subsidy> listC = gson.fromJson(result,type);
						String msg = listC.getDescription();
						// Only code "0" counts as success here; any other code shows the server's
						// description text.
						if (listC != null && (("0").equals(listC.getCode()))) {
							List<Subsidy> temptList = listC.getResult();
							// An empty or missing page only shows a toast and keeps the rows
							// already loaded, so pulling up past the last page leaves the grid as
							// it is.
							if (temptList != null && temptList.size() >0) {
								listitem.addAll(temptList);
							}else {
								ToastUtil.showToast(getApplicationContext(), "暂无数据");
							}
						}else {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
				}
				// Runs after every success reply, including empty or unparsable text, so both
				// spinners stop and the grid is redrawn even when no rows were added.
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
		// The first call binds a new adapter to listitem; later calls reuse it, because the list
		// instance never changes.
		if (subsidyAdapter == null) {
			subsidyAdapter = new SubsidyAdapter(this, listitem);
			gv_list.setAdapter(subsidyAdapter);
		} else {
			subsidyAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	/**
	 * 事件监听
	 */
	private void initEvent() {
		// 列表的下拉加载和上拉刷新的指示器
		initIndicator();
		// 设置下拉刷新数据监听器
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新
				page = 1;
				listitem.clear();
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 上拉加载更多
				page++;
				// 调取后台获取数据的动作
				getData();
			}
		});
	}
	
	/**
	 * 初始化列表的下拉加载和上拉刷新的指示器
	 */
	private void initIndicator() {
		// 设置下拉刷新的标签
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		// The (true, false) proxy addresses only the pull-down header; these three calls set its
		// idle, refreshing and release texts.
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		// 设置上拉加载的标签
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		// The (false, true) proxy addresses only the pull-up footer.
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		// 返回键
		finish();
	}
	
	/**
	 * 转出
	 */
	public void transfer(String id) {
		// Reuses the shared HUD with a new status; both callbacks below dismiss it.
		progressbar.showWithStatus("正在转出...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Only the subsidy id and the token are posted; unlike getData, no uid or page is sent.
		params.addQueryStringParameter("id",id);
		params.addQueryStringParameter("token",getToken());//验证
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/toPurseByFreeze";
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpexception, String s) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检查网络是否异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				if (!TextUtils.isEmpty(result)) {
					// 解析数据
					if(JsonUtils.isGoodJson(result)){
						Gson gson = new Gson();
						CommonC commonC = gson.fromJson(result,CommonC.class);
						String msg = commonC.getDescription();
						// On code "0" the list is rebuilt from page 1, so the entry's new state is
						// fetched from the server rather than changed in place.
						if (commonC != null && (("0").equals(commonC.getCode()))) {
							ToastUtil.showToast(getApplicationContext(), "转出成功");
							page = 1;
							listitem.clear();
							getData();
						}else {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
					
				}
				// Reached on every success reply, including malformed JSON, so the HUD never stays
				// up once the server has answered.
				progressbar.dismiss();
			}
		});
	}

}
