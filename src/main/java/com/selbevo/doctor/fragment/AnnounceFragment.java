/*
 * Lists announcements in a pull-to-refresh grid, fetched from the server page by page and appended
 * to one list that the adapter reads. onCreateView starts the first load. Pulling down or calling
 * refresh() resets page to 1 and clears the list, while pulling up increments page. Every load
 * ends in showview(), which creates or notifies the adapter and hides the progress overlay. The 发布
 * button stacks AnnounceSendFragment over this screen, and delete() asks for confirmation before
 * posting the removal and dropping the row locally. The host activity must be an AnnounceActivity,
 * since it supplies the progress bar and the token.
 */
package com.selbevo.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.selbevo.doctor.AnnounceActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.adapter.AnnounceAdapter;
import com.selbevo.doctor.bean.Announce;
import com.selbevo.doctor.bean.AnnounceC;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AnnounceFragment extends BaseFragment {
	public static final String tag = "AnnounceFragment";
	@ViewInject(R.id.back_button)
	private ImageView back_button;//向左箭头按钮
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;//标题右侧发布
	@ViewInject(R.id.titleText)
	private TextView title;//页面标题
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;//列表

	/**
	 * Created on the first showview() call and null until the first response or failure arrives,
	 * which is why every notify is guarded by a null check.
	 */
	private AnnounceAdapter announceAdapter = null;
	/**
	 * Backing list shared with the adapter. It is cleared and appended in place and never
	 * replaced, so the adapter keeps reading the same object.
	 */
	private List<Announce> listitem = new ArrayList<Announce>();
	/**
	 * 1-based page number sent as page_nums. Pull-up adds 1, while pull-down and refresh() set it
	 * back to 1.
	 */
	private int page = 1;
	private AnnounceActivity activity;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if any other activity hosts this fragment. The field supplies
		// the progress bar, the token and the application context.
		activity = (AnnounceActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bbs_main, container, false);
		ViewUtils.inject(this,view);
		title.setText("公告列表");
		tv_topright.setText("发布");
		back_button.setImageResource(R.drawable.icon_back);
		initEvent();
		// The overlay shown here is dismissed in showview(), which runs on both success and
		// failure.
		activity.progressbar.showWithStatus("正在加载...");
		getData();
		return view;
	}

	/**
	 * Reloads from page 1. It clears the list and notifies the adapter first, so the grid empties
	 * before the new request answers.
	 */
	public void refresh() {
		activity.progressbar.showWithStatus("正在刷新...");
		page = 1;
		listitem.clear();
		if (announceAdapter != null) {
			announceAdapter.notifyDataSetChanged();
		}
		getData();
	}

	/**
	 * 获取列表数据
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// uid is read from shared preferences through SPUtil, and the page number is sent as text;
		// for example, page 3 is sent as "3".
		params.addQueryStringParameter("uid",SPUtil.getStringValue(activity.getApplicationContext(), "uid"));
		params.addQueryStringParameter("page_nums",page+"");
		params.addQueryStringParameter("token",activity.getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/hzcon/getAffListByDid";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(),"获取数据失败");
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseFragment","*****************************获取公告列表result="+result);
				// Rows are appended only for a non-empty, well-formed JSON body whose code is "0".
				// Every other outcome shows a toast and still falls through to showview(), so the
				// spinner and overlay stop.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					// Builds the generic type ModelC<AnnounceC> so Gson fills the nested result
					// object with its list of Announce.
					Type objectType = JsonUtils.getType(ModelC.class,AnnounceC.class);
					ModelC<AnnounceC> announceC = new Gson().fromJson(result, objectType);
					if (announceC != null && "0".equals(announceC.getCode())) {
						List<Announce> temptlistitem = announceC.getResult().getList();
						// An empty page leaves existing rows untouched, so a pull-up past the last
						// page shows 没有数据啦 and keeps the earlier rows.
						if (temptlistitem!=null && temptlistitem.size()>0){
							listitem.addAll(temptlistitem);
						}else
						ToastUtil.showToast(activity.getApplicationContext(), "没有数据啦！");
					}else
					ToastUtil.showToast(activity.getApplicationContext(),"获取数据失败");
				}else
				ToastUtil.showToast(activity.getApplicationContext(),"获取数据失败");
				showview();
			}
		});
	}

	private void showview() {
		// The first call attaches the adapter to the grid. Later calls only notify it, because the
		// adapter already holds listitem.
		if (announceAdapter == null) {
			announceAdapter = new AnnounceAdapter(activity,this,listitem);
			gv_list.setAdapter(announceAdapter);
		} else {
			announceAdapter.notifyDataSetChanged();
		}
		// Ends the pull header or footer animation whether the request succeeded or failed.
		gv_list.onRefreshComplete();
		activity.progressbar.dismiss();
	}
	@OnClick(value = R.id.tv_topright)
	private void tv_topright(View v){//发布按钮点击监听
		// The send screen is added, not swapped in, to container R.id.view with a back stack
		// entry. Back pops it and leaves this list underneath as it was.
		Fragment sendFragment = new AnnounceSendFragment();
		FragmentTransaction trn = getTransAction();
		trn.add(R.id.view, sendFragment, AnnounceSendFragment.tag);
    	trn.addToBackStack(null);
    	trn.commit();
	}
	@OnClick(value = R.id.back_button)
	private void click_back_button(View v){//退出页面
		getActivity().finish();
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
				// Performs the same reset as refresh() but without showing the overlay, since the
				// pull header shows its own indicator. showview() still calls dismiss afterwards.
				page = 1;
				listitem.clear();
				if (announceAdapter != null) {
					announceAdapter.notifyDataSetChanged();
				}
				getData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The next page's rows are appended after the current ones in getData's success
				// path.
				page++;
				getData();
			}
		});
		
	}
	private void initIndicator() {
		// The (true, false) proxy addresses only the pull-down header and (false, true) only the
		// pull-up footer, so each end gets its own labels.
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
	 * Takes the server id and the row's position in listitem. Nothing is sent until the user
	 * presses confirm; cancel just closes the dialog.
	 */
	public void delete(final String id, final int delposition) {
		final Dialog dialog = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("你确定要删除吗？")
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						excuedelete(id,delposition);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * On a code "0" reply, the row at delposition is removed locally instead of reloading. The
	 * position must therefore still match listitem when the reply arrives, and announceAdapter
	 * must already exist.
	 */
	private void excuedelete(String id,final int delposition) {
		activity.progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("token", activity.getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/hzcon/delAffiche";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String msg) {
						ToastUtil.showToast(activity.getApplicationContext(), "删除失败，请检测网络");
						activity.progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC commonC = new Gson().fromJson(result, CommonC.class);
							if (commonC != null&& "0".equals(commonC.getCode())) {
								listitem.remove(delposition);
								announceAdapter.notifyDataSetChanged();
								ToastUtil.showToast(activity.getApplicationContext(), "删除成功");
								activity.progressbar.dismiss();
							} else {
								ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
								activity.progressbar.dismiss();
							}
						}else{
							ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
							activity.progressbar.dismiss();
						}
					}
				});
	}
}
