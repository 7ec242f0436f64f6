/*
 * Lists a patient's medication records in a pull-to-refresh grid and lets the doctor delete one
 * after confirming. The patient id comes from the "patientid" extra. onCreate only sets up the
 * views and the HUD, and onResume performs the load, so the list is refetched from page 1 each
 * time the screen comes back to the foreground. getData appends each page to listitem and showview
 * binds or refreshes the adapter. showDeleteDialog asks for confirmation, deleteRecord posts the
 * deletion with the signed-in doctor's id, and a successful deletion reloads from page 1.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.selbevo.doctor.adapter.PatientUseDrugsAdapter;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.UseDrugs;
import com.selbevo.doctor.bean.UseDrugsC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示患者用药记录的界面
 */
public class PatientUseDrugsActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	private SVProgressHUD progressbar;
	// 初始化
	protected int page = 1;

	/**
	 * Stays empty when the activity is started without extras, and is then sent as an empty uid.
	 */
	protected String patientid = "";// 点击的病人的id

	private PatientUseDrugsAdapter patientUseDrugsAdapter = null;
	/**
	 * Appended to by getData and cleared before every page-1 load; the adapter holds this same
	 * list.
	 */
	private List<UseDrugs> listitem = new ArrayList<UseDrugs>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_myorder);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			patientid = bundle.getString("patientid");
		}
		title.setText("用药记录");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		// Shown before the first load that onResume starts; that request's callbacks dismiss it.
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again after returning from another screen, so each
		// visit reloads the first page from scratch.
		page = 1;
		listitem.clear();
		getData();
	}

	/** 获得用药记录信息 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Here uid carries the patient's id, not the doctor's.
		params.addQueryStringParameter("uid", patientid);
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getPatientDrugsList";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						progressbar.dismiss();
						gv_list.onRefreshComplete();
						// Rolling the page back lets the next pull-up retry the same page, e.g. a
						// failed page 3 leaves page at 2, so the next pull-up asks for 3 again.
						if (page > 1) {
							page--;
						}
						ToastUtil.showToast(getApplicationContext(),
								"获取用药记录信息失败，请检查网络连接");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"患者用药记录数据*************************************result="
										+ result);
						// Empty or invalid JSON shows no toast; the list is simply redrawn
						// unchanged.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Type type = JsonUtils.getType(ModelC.class,
									UseDrugsC.class);
							// Parsed as ModelC<UseDrugsC>, whose result holds the page's list of
							// UseDrugs.
							ModelC<UseDrugsC> useDrugsC = new Gson().fromJson(
									result, type);
							String description = useDrugsC.getDescription();
							if (useDrugsC != null
									&& "0".equals(useDrugsC.getCode())) {
								// 获取返回的数据
								List<UseDrugs> temptList = useDrugsC
										.getResult().getList();
								// An empty page leaves listitem unchanged and shows "暂无数据", on
								// later pages as well as the first.
								if (temptList != null && temptList.size() > 0) {
									listitem.addAll(temptList);
								} else {
									ToastUtil.showToast(
											getApplicationContext(), "暂无数据");
								}
							} else {
								// A code other than "0" shows the server's description text.
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						}
						gv_list.onRefreshComplete();
						progressbar.dismiss();
						showview();
					}
				});

	}
	
	/**删除用药记录*/
	public void showDeleteDialog(final String medic_id) {
		// Only the positive button calls deleteRecord; medic_id is final so the listener can use
		// it.
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("您确定要删除此用药记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRecord(medic_id);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	private void deleteRecord(final String medic_id) {
		progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The doctor id comes from the stored "uid" preference, while the patient id came from the
		// intent extras.
		String doc_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("doc_id", doc_id);
		params.addQueryStringParameter("medic_id", medic_id);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/delMedicByDOc";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						progressbar.dismiss();
						ToastUtil
								.showToast(getApplicationContext(), "删除失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"患者用药记录数据*************************************result="
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							JsonUtils.getType(ModelC.class, UseDrugsC.class);
							// The delete response is parsed as a plain CommonC, and code "0" means
							// the record was deleted.
							CommonC commonC = new Gson().fromJson(result,
									CommonC.class);
							String description = commonC.getDescription();
							if (commonC != null
									&& "0".equals(commonC.getCode())) {
								//刷新
								page = 1;
								listitem.clear();
								getData();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						}
						progressbar.dismiss();
					}
				});
		
	}

	// 显示列表
	private void showview() {
		// The first call creates the adapter over listitem; later calls only notify it of changes.
		if (patientUseDrugsAdapter == null) {
			patientUseDrugsAdapter = new PatientUseDrugsAdapter(this,
					listitem);
			gv_list.setAdapter(patientUseDrugsAdapter);
		} else {
			patientUseDrugsAdapter.notifyDataSetChanged();
		}
	}

	// 返回
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		this.finish();
	}

	private void initEvent() {
		initIndicator();
		// 滑动刷新以及加载--------------------------------------------------
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts from page 1 with a cleared list.
				page = 1;
				listitem.clear();
				getData();
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-up requests the next page; a failure undoes this increment in getData.
				page++;
				getData();
			}
		});
		// -----------------------------------------------------------------
	}

	private void initIndicator() {
		// (true, false) sets the header labels for pull-down and (false, true) the footer labels
		// for pull-up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = gv_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

}
