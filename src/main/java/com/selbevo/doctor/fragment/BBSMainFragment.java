/*
 * Shows a paged, pull-to-refresh grid of forum posts inside BBSActivity. getData posts uid,
 * page_nums and token, decodes the reply with Gson as ModelC<BBSListC> and appends the rows to
 * listitem, the list handed to BbsMainAdapter; showview then refreshes the grid and closes the
 * progress bar. refresh and pull-down reset page to 1 and clear the list before fetching, while
 * pull-up fetches the next page. addNum edits one post's reply count in place, and delete runs
 * excuedelete only through confirmDelete, removing the row locally after the server answers code
 * "0".
 */
package com.selbevo.doctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.selbevo.doctor.BBSActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.adapter.BbsMainAdapter;
import com.selbevo.doctor.bean.BBSItem;
import com.selbevo.doctor.bean.BBSListC;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 论坛帖子列表
 */
@SuppressLint("NewApi")
public class BBSMainFragment extends BaseFragment {
	public static final String tag = "BBSMainFragment";
	@ViewInject(R.id.back_button)
	private ImageView back_button;//向左箭头按钮
	@ViewInject(R.id.titleText)
	private TextView title;//页面标题
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;//列表

	/**
	 * Stays null until showview handles the first response, which is why addNum checks it before
	 * notifying.
	 */
	private BbsMainAdapter bbsMainAdapter = null;
	/**
	 * Holds every page loaded so far and is changed in place (addAll, clear, remove), never
	 * reassigned, since it is the list given to the adapter.
	 */
	private List<BBSItem> listitem = new ArrayList<BBSItem>();
	/**
	 * 1-based page sent as page_nums; set back to 1 together with clearing listitem, otherwise
	 * incremented for the next page.
	 */
	private int page = 1;
	private BBSActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast makes this fragment usable only inside BBSActivity; another host throws
		// ClassCastException here.
		activity = (BBSActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bbs_forum, container, false);
		ViewUtils.inject(this, view);
		title.setText("医生论坛");
		back_button.setImageResource(R.drawable.icon_back);
		initEvent();
		// Shown before the first load because showview dismisses it in both the success and
		// failure callbacks.
		activity.progressbar.showWithStatus("正在加载...");
		getData();
		return view;
	}

	public void refresh() {
		activity.progressbar.showWithStatus("正在刷新...");
		// Reset and clear must come before getData, which appends; skipping the clear would show
		// page 1 after the old rows.
		page = 1;
		listitem.clear();
		getData();
	}

	/**
	 * 修改第position条帖子的回复数量
	 */
	public void addNum(int position, boolean isAdd) {
		// Indexes outside the loaded list are ignored, e.g. position 5 when 5 posts (0 to 4) are
		// loaded.
		if (position < 0 || position >= listitem.size()) {
			return;
		}
		BBSItem item = listitem.get(position);
		int num = 0;
		try {
			// parseInt throws NumberFormatException for null or non-numeric text, so such counts
			// start from 0.
			num = Integer.parseInt(item.getHf_nums());
		} catch (NumberFormatException e) {
			num = 0;
		}
		num = isAdd ? num + 1 : num - 1;
		// The clamp keeps the count non-negative: "0" decremented stays "0", while "3" incremented
		// becomes "4".
		if (num < 0) {
			num = 0;
		}
		item.setHf_nums(num + "");
		if (bbsMainAdapter != null) {
			bbsMainAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取帖子列表
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", SPUtil.getStringValue(activity.getApplicationContext(), "uid"));
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", activity.getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/bbs/getBbsList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseFragment", "*****************************获取帖子列表result=" + result);
				// Rows are added only for non-empty valid JSON with code "0" and a non-null
				// result; every other case shows the failure toast and adds nothing.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// The combined Type lets Gson build result as BBSListC; ModelC.class alone
					// would not carry the generic argument.
					Type objectType = JsonUtils.getType(ModelC.class, BBSListC.class);
					ModelC<BBSListC> bBSListC = new Gson().fromJson(result, objectType);
					if (bBSListC != null && "0".equals(bBSListC.getCode()) && bBSListC.getResult() != null) {
						List<BBSItem> temptlistitem = bBSListC.getResult().getList();
						if (temptlistitem != null && temptlistitem.size() > 0) {
							listitem.addAll(temptlistitem);
						} else
							ToastUtil.showToast(activity.getApplicationContext(), "没有数据啦！");
					} else
						ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
				} else
					ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
				showview();
			}
		});
	}

	private void showview() {
		// The adapter is built once over listitem; later calls only notify it of the changes made
		// to that list.
		if (bbsMainAdapter == null) {
			bbsMainAdapter = new BbsMainAdapter(activity, this, listitem);
			gv_list.setAdapter(bbsMainAdapter);
		} else {
			bbsMainAdapter.notifyDataSetChanged();
		}
		gv_list.onRefreshComplete();
		activity.progressbar.dismiss();
	}

	@OnClick(value = R.id.back_button)
	private void click_back_button(View v) {//退出页面
		getActivity().finish();
	}

	private void initEvent() {
		initIndicator(gv_list);
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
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

	public void delete(final String id, final int delposition) {
		// The delete request is wrapped in a Runnable for confirmDelete, so nothing is sent until
		// that runnable runs.
		confirmDelete(new Runnable() {
			@Override
			public void run() {
				excuedelete(id, delposition);
			}
		});
	}

	private void excuedelete(String id, final int delposition) {
		activity.progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("token", activity.getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/bbs/delBbs";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(activity.getApplicationContext(), "删除失败，请检测网络");
						activity.progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC commonC = new Gson().fromJson(result, CommonC.class);
							if (commonC != null && "0".equals(commonC.getCode())) {
								// delposition must still be the post's index in listitem; the row
								// is removed only after the server reports code "0".
								listitem.remove(delposition);
								bbsMainAdapter.notifyDataSetChanged();
								ToastUtil.showToast(activity.getApplicationContext(), "删除成功");
							} else {
								ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
							}
						} else {
							ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
						}
						activity.progressbar.dismiss();
					}
				});
	}
}
