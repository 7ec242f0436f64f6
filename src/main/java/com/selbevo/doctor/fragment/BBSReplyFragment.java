/*
 * Shows the paged replies of one forum post inside BBSActivity and lets the user add or delete
 * replies. The post id mid and its index position come from the fragment arguments in onCreate;
 * getData posts mid, page_nums and token, decodes ModelC<BBSReplyListCC> with Gson and appends the
 * replies to listitem, which backs BbsReplyAdapter. A successful reply or delete calls
 * activity.addNum(position, ...) to raise or lower the host's count for that post, and a new reply
 * also reloads the list from page 1. Back pops the fragment back stack instead of finishing the
 * activity.
 */
package com.selbevo.doctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.selbevo.doctor.adapter.BbsReplyAdapter;
import com.selbevo.doctor.bean.BBSReply;
import com.selbevo.doctor.bean.BBSReplyListCC;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的回复列表，可以回复
 */
@SuppressLint("NewApi")
public class BBSReplyFragment extends BaseFragment {
	public static final String tag = "BBSReplyFragment";
	@ViewInject(R.id.back_button)
	private ImageView back_button;//向左箭头按钮
	@ViewInject(R.id.titleText)
	private TextView title;//页面标题
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;//列表
	@ViewInject(R.id.et_content)
	private EditText et_content;//回复内容

	private BbsReplyAdapter bbsReplyAdapter = null;
	/**
	 * Accumulates all loaded pages and is changed in place only, because it is the list given to
	 * the adapter.
	 */
	private List<BBSReply> listitem = new ArrayList<BBSReply>();
	/**
	 * 1-based page sent as page_nums; reset to 1 with a clear of listitem before any reload.
	 */
	private int page = 1;
	private BBSActivity activity;
	/**
	 * Defaults to empty so the query parameter is set even when no arguments bundle was supplied.
	 */
	private String mid = "";//帖子id
	/**
	 * Index of the post in the host's list, handed to activity.addNum; Bundle.getInt yields 0 when
	 * the key is absent.
	 */
	private int position;//帖子在列表中的位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting ties this fragment to BBSActivity, whose progressbar, getToken and addNum it
		// uses.
		activity = (BBSActivity) getActivity();
		Bundle args = getArguments();
		// Without arguments, mid stays empty and position stays 0, so requests are sent with an
		// empty mid.
		if (args != null) {
			mid = args.getString("mid");
			position = args.getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bbs_reply, container, false);
		ViewUtils.inject(this, view);
		title.setText("回复列表");
		back_button.setImageResource(R.drawable.icon_back);
		initEvent();
		// Shown here because showview, reached by both fetch callbacks, dismisses it.
		activity.progressbar.showWithStatus("正在加载...");
		getData();
		return view;
	}

	/**
	 * 获取回复列表
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// mid selects whose replies are fetched; page_nums selects which page of them.
		params.addQueryStringParameter("mid", mid);
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", activity.getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/bbs/getReplyList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseFragment", "*****************************获取回复列表result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelC.class, BBSReplyListCC.class);
					ModelC<BBSReplyListCC> replyC = new Gson().fromJson(result, objectType);
					if (replyC != null && "0".equals(replyC.getCode())) {
						List<BBSReply> temptlistitem = null;
						// Both result and its reply must be non-null to reach getList; otherwise
						// temptlistitem stays null and the no-more-data toast appears even though
						// the code was "0".
						if (replyC.getResult() != null && replyC.getResult().getReply() != null) {
							temptlistitem = replyC.getResult().getReply().getList();
						}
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
		if (bbsReplyAdapter == null) {
			bbsReplyAdapter = new BbsReplyAdapter(activity, this, listitem);
			gv_list.setAdapter(bbsReplyAdapter);
		} else {
			bbsReplyAdapter.notifyDataSetChanged();
		}
		gv_list.onRefreshComplete();
		activity.progressbar.dismiss();
	}

	/**
	 * 发送回复
	 */
	@OnClick(value = R.id.tv_send)
	private void tv_send(View v) {
		// Trimming makes input of only spaces count as empty, so it is rejected before any
		// progress bar or request.
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(getAplicationContext(), "请输入回复内容");
			return;
		}
		activity.progressbar.showWithStatus("正在发送...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getAplicationContext(), "uid"));
		params.addQueryStringParameter("mid", mid);
		// Reply text goes in the form body while uid, mid and token stay in the query string; the
		// content type declares that body as UTF-8.
		params.addBodyParameter("content", content);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", activity.getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/bbs/addReply";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "回复失败，请检测网络");
				activity.progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					if (commonC != null && "0".equals(commonC.getCode())) {
						ToastUtil.showToast(activity.getApplicationContext(), "回复成功");
						et_content.setText("");
						// Order on success: clear the input, tell the host the post gained one
						// reply, then reload page 1 so the new reply is listed.
						activity.addNum(position, true);
						page = 1;
						listitem.clear();
						getData();
						// Returns before the dismiss below because the reload's showview closes
						// the progress bar when it finishes.
						return;
					} else {
						ToastUtil.showToast(activity.getApplicationContext(), "回复失败");
					}
				} else {
					ToastUtil.showToast(activity.getApplicationContext(), "回复失败");
				}
				activity.progressbar.dismiss();
			}
		});
	}

	@OnClick(value = R.id.back_button)
	private void click_back_button(View v) {//返回帖子列表
		// Pops this fragment rather than finishing the activity, which is what the post list's
		// back button does.
		getFragmentManager().popBackStack();
	}

	private void initEvent() {
		initIndicator(gv_list);
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts at page 1, clearing first because getData appends.
				page = 1;
				listitem.clear();
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up fetches the next page and appends its replies below the current ones.
				page++;
				getData();
			}
		});
	}

	public void delete(final String id, final int delposition) {
		// Nothing is sent until confirmDelete runs this Runnable; id goes to delReply as is, and
		// delposition is its index in listitem.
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
		String url = "http://203.0.113.10:8080/online/pcweb/bbs/delReply";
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
								// The reply is removed locally only after code "0"; delposition
								// must still index it, so no reload may have happened since the
								// list was shown.
								listitem.remove(delposition);
								bbsReplyAdapter.notifyDataSetChanged();
								// Lowers the host's reply count for the post by one, mirroring the
								// increment after a new reply.
								activity.addNum(position, false);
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
