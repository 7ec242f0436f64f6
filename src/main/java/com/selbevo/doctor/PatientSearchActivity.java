/*
 * Shows a doctor's patients in a pull-to-refresh grid. The "flag" extra read in onCreate picks the
 * category: it sets save_mode, origin, the title and whether the signed/unsigned sort bar is
 * visible. Every fresh load follows the same order: reset page to 1, clear listitem, then call
 * getData. getData posts the doctor id, token, page and filters, appends the parsed items to
 * listitem and calls showview. Pull-up instead increments page and appends the next page to the
 * same list. The search button switches later requests to filter by name, clearing the text box
 * switches back, and tapping a row opens that patient's details.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selbevo.doctor.adapter.PatientAdapter;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.Patient;
import com.selbevo.doctor.bean.PatientItem;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PatientSearchActivity extends BaseActivity {
	// 初始化
	private PatientAdapter patientAdapter = null;
	/**
	 * Shared list that the adapter is built on in showview; requests only append to it, so every
	 * fresh load must clear it and reset page first or old rows stay on screen.
	 */
	private List<PatientItem> listitem = new ArrayList<PatientItem>();
	private SVProgressHUD progressbar; // 加载进度条
	/**
	 * Passed unchanged to AddPatientActivity; flags 2, 3 and 4 set it to "1", "2" and "3", every
	 * other flag keeps "0".
	 */
	private String origin = "0"; // 0：默认 1: 门诊（创建病例时） 2：住院（创建病例时）3：社区（创建病例时）
	private String flag = ""; // 从哪里点击的
	/**
	 * Sent only when flag is "0"; select(1) sets "0" and select(2) sets "1".
	 */
	private String isSign = "0"; // 0:签约 1:未签约
	/**
	 * When true, getData adds search_content as a "name" body parameter; tv_search sets it and
	 * emptying the text box clears it.
	 */
	private boolean isSearch = false;
	private String search_content = ""; // 保存搜索框输入的内容
	/**
	 * Sent with every request; flag "0" sets "-1", flags 2 to 4 set "1" to "3", and flags 1, 5 and
	 * 6 leave it empty.
	 */
	private String save_mode = ""; // 病例类型

	/**
	 * One-based page number sent as page_nums; fresh loads reset it to 1 and pull-up increments
	 * it.
	 */
	private int page = 1;

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	@ViewInject(R.id.iv_topright)
	private ImageView iv_topright;
	@ViewInject(R.id.ll_mainsort)
	private LinearLayout ll_mainsort;
	@ViewInject(R.id.et_msg)
	private EditText et_msg;
	@ViewInject(R.id.tv_contract)
	private TextView tv_contract;
	@ViewInject(R.id.tv_no_contract)
	private TextView tv_no_contract;
	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_search);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.patient_search));
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras flag stays empty, so none of the branches below matches and nothing is
		// requested until the user searches or refreshes.
		if (bundle != null) {
			flag = bundle.getString("flag");
		}
		if (flag.equals("0")) {
			save_mode = "-1";
			ll_mainsort.setVisibility(View.VISIBLE);
			listitem.clear();
			page = 1;
			getData();
			title.setText("全部患者");
			iv_topright.setImageResource(R.drawable.add_patient);
			progressbar.showWithStatus("正在加载...");
		} else if (flag.equals("1")) {
			iv_topright.setImageResource(R.drawable.scanner_patient);
		} else if (flag.equals("2")) {
			origin = "1";
			save_mode = "1";
			listitem.clear();
			page = 1;
			getData();
			title.setText("门诊患者");
			iv_topright.setImageResource(R.drawable.add_patient);
			progressbar.showWithStatus("正在加载...");
		} else if (flag.equals("3")) {
			origin = "2";
			save_mode = "2";
			listitem.clear();
			page = 1;
			getData();
			title.setText("住院患者");
			iv_topright.setImageResource(R.drawable.add_patient);
			progressbar.showWithStatus("正在加载...");
		} else if (flag.equals("4")) {
			origin = "3";
			save_mode = "3";
			listitem.clear();
			page = 1;
			getData();
			title.setText("社区患者");
			iv_topright.setImageResource(R.drawable.add_patient);
			progressbar.showWithStatus("正在加载...");
		} else if (flag.equals("5")) {
			listitem.clear();
			page = 1;
			getData();
			title.setText("我的亲友");
			iv_topright.setImageResource(R.drawable.add_patient);
			progressbar.showWithStatus("正在加载...");
		} else if (flag.equals("6")) {
			listitem.clear();
			page = 1;
			getData();
			title.setText("专享VIP");
			iv_topright.setImageResource(R.drawable.add_patient);
			progressbar.showWithStatus("正在加载...");
		}
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}

	private void initEvent() {
		// Only the empty-text case acts: deleting all text leaves search mode and reloads the
		// unfiltered first page, while typing text does nothing until the search button is
		// pressed.
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String search = et_msg.getText().toString();
				if (TextUtils.isEmpty(search)) {
					isSearch = false;
					page = 1;
					listitem.clear();
					getData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 被点击的某个具体条目的对象
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				// The patient id comes from the row's tv_id text rather than from listitem, so
				// this depends on the adapter filling that view.
				String searchid = (String) tv_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						PatientDetailsActivity.class);
				intent.putExtra("searchid", searchid);
				startActivity(intent);
			}
		});
		initIndicator();
		// 滑动刷新以及加载--------------------------------------------------
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Restarts from page 1 while keeping the current search, save_mode and isSign
				// filters.
				page = 1;
				listitem.clear();
				getData();
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The next page is appended to listitem, e.g. a second page of 10 after a first of
				// 10 leaves 20 rows.
				page++;
				getData();
			}
		});
		// -----------------------------------------------------------------
	}

	private void initIndicator() {
		// The flags (true, false) select the header labels shown on pull-down, and (false, true)
		// the footer labels shown on pull-up.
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

	/**
	 * Reads page, isSearch, save_mode, flag and isSign at call time, so callers set them before
	 * calling; both callbacks end the refresh animation, redraw through showview and dismiss the
	 * progress HUD.
	 */
	private void getData() {
		// 获取数据
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String doctor_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("page_nums", page + "");
		// The name goes in the form body with an explicit UTF-8 content type, while every other
		// value is a query parameter.
		if (isSearch) {
			params.addBodyParameter("name", search_content); // 病例名
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		}
		String url = "http://203.0.113.10:8080/online/pcweb" + "/"
				+ "doctor/getUserCase";
		params.addQueryStringParameter("id", doctor_id); // 医生id
		params.addQueryStringParameter("save_mode", save_mode); // 病例类型
		// Flag "0" filters by signing state, flags 5 and 6 by group, and the remaining flags send
		// neither.
		if (flag.equals("0")) {
			params.addQueryStringParameter("isSign", isSign);
		} else if (flag.equals("5")) {
			params.addQueryStringParameter("group", "3"); // 门诊、住院、社区方式进入的没有这条参数
		} else if (flag.equals("6")) {
			params.addQueryStringParameter("group", "2"); // 门诊、住院、社区方式进入的没有这条参数
		}
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						gv_list.onRefreshComplete();
						showview();
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获得患者信息的json数据-----------------------------------------------------
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"进入登陆线程   获取数据成功      *************************************"
										+ result);
						// Empty or invalid JSON, or a code other than "0", only shows a failure
						// toast; the code still falls through to redraw with the existing rows.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// The response is parsed as ModelC<Patient>, whose result holds the
							// page's list of PatientItem.
							Type type = JsonUtils.getType(ModelC.class,
									Patient.class);
							ModelC<Patient> patientC = new Gson().fromJson(
									result, type);
							if (patientC != null
									&& "0".equals(patientC.getCode())) {
								// 获取返回的数据
								List<PatientItem> temptlistitem = patientC.getResult().getList();
								listitem.addAll(temptlistitem);
								// The check is on the whole accumulated list, so an empty later
								// page shows no toast when earlier rows exist.
								if (listitem == null || listitem.size() <= 0) {
									ToastUtil.showToast(getApplicationContext(),
											"没有查到数据哦，请重试！");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
						}
						// ----------------------------------------------------------------------------
						gv_list.onRefreshComplete();
						showview();
						progressbar.dismiss();
					}
				});
	}

	// 显示列表
	private void showview() {
		// The first call creates the adapter over listitem; later calls only notify it, which
		// works because listitem is never reassigned, only cleared and appended to.
		if (patientAdapter == null) {
			patientAdapter = new PatientAdapter(this, listitem);
			gv_list.setAdapter(patientAdapter);
		} else {
			patientAdapter.notifyDataSetChanged();
		}
	}

	// 返回
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		this.finish();
	}

	// 新增患者
	@OnClick(R.id.iv_topright)
	private void iv_topright(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddPatientActivity.class);
		// Carries the category chosen in onCreate to the add-patient screen.
		intent.putExtra("origin", origin);
		startActivity(intent);
	}

	// 搜索
	@OnClick(R.id.tv_search)
	private void tv_search(View view) {
		search_content = et_msg.getText().toString();
		// Empty input only shows a toast; search mode and the list stay unchanged.
		if (TextUtils.isEmpty(search_content)) {
			ToastUtil.showToast(getApplicationContext(), "输入内容不能为空！");
		} else {
			isSearch = true;
			progressbar.showWithStatus("正在查询...");
			page = 1;
			listitem.clear();
			getData();
		}
	}

	// 签约
	@OnClick(R.id.tv_contract)
	private void tv_contract(View view) {
		select(1);
	}

	// 未签约
	@OnClick(R.id.tv_no_contract)
	private void tv_no_contract(View view) {
		select(2);
	}

	// 选择 签约与未签约中的哪一个
	private void select(int i) {
		// The chosen tab gets an all_green background with light_green text and the other tab the
		// reverse; e.g. select(2) sets isSign "1" and highlights only the unsigned tab, then page
		// 1 is reloaded.
		if (i == 1) {
			tv_contract.setBackgroundColor(getResources().getColor(
					R.color.all_green));
			tv_contract.setTextColor(getResources().getColor(
					R.color.light_green));
			isSign = "0";
		} else {
			tv_contract.setBackgroundColor(getResources().getColor(
					R.color.light_green));
			tv_contract.setTextColor(getResources()
					.getColor(R.color.all_green));
		}
		if (i == 2) {
			tv_no_contract.setBackgroundColor(getResources().getColor(
					R.color.all_green));
			tv_no_contract.setTextColor(getResources().getColor(
					R.color.light_green));
			isSign = "1";
		} else {
			tv_no_contract.setBackgroundColor(getResources().getColor(
					R.color.light_green));
			tv_no_contract.setTextColor(getResources().getColor(
					R.color.all_green));
		}
		progressbar.showWithStatus("正在加载...");
		page = 1;
		listitem.clear();
		getData();
	}

}
