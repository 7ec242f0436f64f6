/*
 * Shows a paged, pull-to-refresh grid of one patient's case notes for the signed-in doctor, and
 * opens a detail screen for a tapped entry. The patient id arrives as the "patientid" intent
 * extra, and the doctor id is read from shared preferences under "uid". onResume and a pull-down
 * reset page to 1 and clear listitem before calling getData, while a pull-up raises page and
 * appends. getData posts the request and, on a success code, adds the returned items to listitem,
 * which showview binds to a single CaseNotesAdapter.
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
import com.selbevo.doctor.adapter.CaseNotesAdapter;
import com.selbevo.doctor.bean.CaseNotes;
import com.selbevo.doctor.bean.CaseNotesItem;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: CasenotesActivity
 * @Description: 患者病例列表
 * 
 */
public class CasenotesActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;// 病例列表

	private SVProgressHUD progressbar;

	/**
	 * Created lazily by showview. It is set back to null on pull-down so that the next result
	 * builds a fresh adapter over the cleared list.
	 */
	private CaseNotesAdapter caseNotesAdapter = null;
	/**
	 * The adapter is built on this same list instance, so the list is cleared and refilled rather
	 * than replaced.
	 */
	private List<CaseNotesItem> listitem = new ArrayList<CaseNotesItem>();
	/**
	 * Keeps its empty default only when the intent carries no extras bundle.
	 */
	private String patientid = "";
	/**
	 * A 1-based page number sent as page_nums. Each request's items are appended to listitem.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.case_notes);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.casenotes_list));
		back_button.setImageResource(R.drawable.icon_back);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			patientid = bundle.getString("patientid");
		}
		progressbar = new SVProgressHUD(this);
		// Shown here and dismissed in both request callbacks and in onDestroy.
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first start, right after onCreate, so the first load happens here.
		// Coming back to this screen reloads from page 1 instead of appending the same items
		// again.
		page = 1;
		listitem.clear();
		getData();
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
				// The case id comes from the tv_id view in the tapped cell, not from listitem by
				// position. The adapter must therefore put the id into that view, and the cast
				// expects its text to be a String.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String caseid = (String) tv_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						CaseNotesDetailsActivity.class);
				intent.putExtra("caseid", caseid);
				startActivity(intent);
			}

		});

		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				// Dropping the adapter makes showview call setAdapter again instead of notifying
				// the old adapter.
				caseNotesAdapter = null;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Not rolled back on failure or on an empty page, so the next pull-up requests the
				// page after this one.
				page += 1;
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

	private void getData() {
		HttpUtils http = new HttpUtils();
		String doctor_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		// token and page_nums go on the query string, while uid, doctor_id and status go in the
		// POST body.
		params.addQueryStringParameter("token", getToken());
		params.addBodyParameter("uid", patientid);
		params.addBodyParameter("doctor_id", doctor_id);
		params.addBodyParameter("status", "1");
		params.addQueryStringParameter("page_nums", (page + ""));
		String url = "http://203.0.113.10:8080/online/pcweb/"
				+ "ucenter/getPatientsInfoList";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException exception, String message) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						// Ends the pull-to-refresh indicator on failure as well as on success, so
						// the header leaves its refreshing state.
						gv_list.onRefreshComplete();
						progressbar.dismiss();
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************"
								+ result);
						if (TextUtils.isEmpty(result)
								|| !JsonUtils.isGoodJson(result)) {
							ToastUtil.showToast(getApplicationContext(),
									"暂无病例数据");
						} else {
							// Builds the generic type ModelC<CaseNotes> so that Gson can fill the
							// nested result and its item list.
							Type objectType = JsonUtils.getType(ModelC.class,
									CaseNotes.class);
							Gson gson = new Gson();
							ModelC<CaseNotes> caseNotesC = gson
									.fromJson(result, objectType);
							String description = caseNotesC.getDescription();
							if (caseNotesC != null
									&& "0".equals(caseNotesC.getCode())) {
								List<CaseNotesItem> temptlistitem = caseNotesC
										.getResult().getList();
								listitem.addAll(temptlistitem);
								// This tests the accumulated list, not the current page. If page 1
								// gave 10 items and page 2 gives none, size is still 10, so
								// showview runs and no empty-data toast appears.
								if (listitem != null && listitem.size() > 0) {
									showview();
								} else {
									ToastUtil.showToast(getApplicationContext(),
											"暂无数据！");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}

						}
						gv_list.onRefreshComplete();
						progressbar.dismiss();
					}
				});
	}

	private void showview() {
		// The first data builds and attaches the adapter, and later loads only notify it. This
		// works because the adapter holds listitem itself.
		if (caseNotesAdapter == null) {
			caseNotesAdapter = new CaseNotesAdapter(CasenotesActivity.this,
					listitem);
			gv_list.setAdapter(caseNotesAdapter);
		} else {
			caseNotesAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
