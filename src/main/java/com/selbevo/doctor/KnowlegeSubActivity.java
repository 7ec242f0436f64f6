/*
 * Shows a paged grid of knowledge entries for one category and lets the user search them by
 * keyword. getData POSTs either the category id (sort_id) or the typed keyword, together with the
 * page number. It appends the returned KnowlegeSub list to listitem, and showview then builds the
 * adapter the first time and only notifies it afterwards. Pull-down reloads page 1 in category
 * mode, pull-up fetches the next page in whichever mode is current, and tv_send starts a fresh
 * keyword search. Tapping a cell opens KnowlegeDetailsActivity with that cell's id.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.selbevo.doctor.adapter.KnowlegeSubAdapter;
import com.selbevo.doctor.bean.KnowlegeSub;
import com.selbevo.doctor.bean.KnowlegeSubItem;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KnowlegeSubActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.et_msg)
	private EditText et_msg;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	/**
	 * Null means no adapter is bound to listitem. The resets set it back to null so that showview
	 * builds and attaches a fresh one.
	 */
	private KnowlegeSubAdapter knowlegeSubAdapter = null;
	private SVProgressHUD progressbar;
	/**
	 * Holds every page loaded since the last reset. Pull-down and a new search clear it, while
	 * pull-up only appends.
	 */
	private List<KnowlegeSubItem> listitem = new ArrayList<KnowlegeSubItem>();
	private final static String TAG = "KnowlegeSubActivity";
	private String searchid = "";

	/**
	 * False means category mode (sort_id) and true means keyword mode. Pull-up keeps the current
	 * mode, so paging continues the same query.
	 */
	private boolean iskeyword;

	/**
	 * The last submitted search text, sent only in keyword mode.
	 */
	private String keyword = "";

	/**
	 * Page numbers start at 1. For example, the first load requests page 1, and two pull-ups after
	 * it request pages 2 and 3.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowlege_sub);
		ViewUtils.inject(this); // 注入view和事件

		title.setText(getResources().getString(R.string.knowlege_sub));

		back_button.setImageResource(R.drawable.icon_back);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchid = bundle.getString("searchid");
		}

		// 显示加载进度
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");

		// iskeyword starts false, so the first load is always the category passed in the intent.
		getData(iskeyword);
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				// The id comes from the cell's tv_id text, the same hand-off the category list
				// uses.
				String searchid = (String) tv_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						KnowlegeDetailsActivity.class);
				intent.putExtra("searchid", searchid);
				Log.i(TAG, "*************************************seachid="
						+ searchid);
				startActivity(intent);
			}

		});

		// 下拉刷新
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Pull-down always returns to category mode and drops any keyword search in
				// progress.
				iskeyword = false;
				page = 1;
				listitem.clear();
				// With the list emptied and the adapter nulled, the next showview call binds a new
				// adapter from page 1.
				knowlegeSubAdapter = null;
				getData(iskeyword);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Only the page advances. The mode and the existing rows are kept, and the new
				// rows are appended to them.
				page = page + 1;
				getData(iskeyword);
			}
		});
	}

	/**
	 * 初始化滚动标签
	 */
	private void initIndicator() {

		// In the pull-to-refresh library, (true, false) addresses only the header labels and
		// (false, true) only the footer labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 下拉刷新
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 上拉刷新
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * 加载
	 */
	private void getData(final boolean iskeyword) {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("token", getToken());

		// Keyword mode sends the keyword as a form body field and no sort_id. Category mode sends
		// sort_id on the query string.
		if (iskeyword) {
			// 普通参数
			params.addBodyParameter("keyword", keyword);
			// Declares UTF-8 so the server decodes a non-ASCII keyword correctly.
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		} else {
			// 将参数添加到url后面
			params.addQueryStringParameter("sort_id", searchid);
		}

		// 将参数添加到url后面
		params.addQueryStringParameter("page_nums", page + "");

		String url = "http://203.0.113.11:8080/online/pcweb/knowledgeShow/showKnowledgeSecond";
		// 请求服务器
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;

				Log.i(TAG, "进入登陆线程   获取数据成功      *************************************"
						+ result);

				if (!TextUtils.isEmpty(result)
						&& JsonUtils.isGoodJson(result)) {

					Type type = JsonUtils.getType(ModelC.class,
							KnowlegeSub.class);
					ModelC<KnowlegeSub> modelc = new Gson().fromJson(
							result, type);
					if (modelc != null && "0".equals(modelc.getCode())) {

						KnowlegeSub knowlegeSub = modelc.getResult();
						// A null result or a null list adds nothing to listitem.
						List<KnowlegeSubItem> temptlistitem = knowlegeSub == null ? null : knowlegeSub
								.getList();

						if (temptlistitem != null) {
							listitem.addAll(temptlistitem);
						}
						// The decision rests on the total size of listitem, not on this page. If a
						// pull-up returns nothing while earlier rows exist, the grid is just
						// refreshed. If the very first result is empty, the grid stays blank;
						// keyword mode shows a "no data" toast, but category mode shows nothing.
						if (listitem != null && listitem.size() > 0) {
							showview();
						} else if (iskeyword) {
							ToastUtil.showToast(getApplicationContext(), "没有查到数据，再试试吧！");
						}

					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}

				// Runs on every success path, as onFailure does, so the pull indicator always
				// stops spinning.
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 展示数据列表
	 */
	private void showview() {

		// For example, the first page creates and sets the adapter, and page 2 only calls
		// notifyDataSetChanged on that same adapter, which shares listitem.
		if (knowlegeSubAdapter == null) {
			knowlegeSubAdapter = new KnowlegeSubAdapter(this, listitem);
			gv_list.setAdapter(knowlegeSubAdapter);
		} else {
			knowlegeSubAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {

		finish();
	}

	@OnClick(R.id.tv_send)
	private void tv_send(View view) {

		keyword = et_msg.getText().toString();

		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(getApplicationContext(), "输入内容不能为空！");
		} else {
			// The HUD is shown again for the search and is dismissed in the request callback.
			progressbar.showWithStatus("正在查询...");
			iskeyword = true;
			page = 1;
			listitem.clear();
			knowlegeSubAdapter = null;
			// Detaching the adapter empties the grid at once, because listitem was just cleared
			// and the old adapter no longer matches it.
			gv_list.setAdapter(null);
			getData(iskeyword);
		}
	}

}
