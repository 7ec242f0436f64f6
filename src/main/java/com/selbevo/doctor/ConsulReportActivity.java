/*
 * Shows consultation reports in a pull-to-refresh grid, loading them page by page over HTTP and
 * appending them to reportllist. A non-empty patientid extra changes both the title and which
 * endpoint is queried. onResume and pull-down reset page to 0 and clear the list before fetching,
 * while pull-up only moves page forward, so new results are appended. Tapping a row reads that
 * row's text views and opens either the detail screen or the add-report screen.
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
import com.selbevo.doctor.adapter.ConsulReportAdapter;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.bean.Report;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConsulReportActivity extends BaseActivity{
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	
	/**
	 * Shown in onCreate for the first load only; getData never shows it again, but every callback
	 * dismisses it.
	 */
	private SVProgressHUD progressbar;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	private ConsulReportAdapter consulReportAdapter;
	/**
	 * Backing list for the adapter: it is cleared before a first-page fetch and extended by addAll
	 * on each successful page.
	 */
	private List<Report> reportllist=new ArrayList<Report>();
	/**
	 * Zero-based page number sent as the page parameter: after onResume it is 0, and two pull-ups
	 * make it 2, with pages 0, 1 and 2 appended in that order.
	 */
	private int page=0;
	
	/**
	 * Stays empty unless the launching intent carries a patientid extra; the title and getData
	 * both branch on it.
	 */
	private String patientid="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consul_list);
		ViewUtils.inject(this);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			patientid=bundle.getString("patientid");
		}
		
		if(!TextUtils.isEmpty(patientid)){
			title.setText("会诊报告");
		}else{
			title.setText("我的报告");
		}
		
		back_button.setImageResource(R.drawable.icon_back);
		
		progressbar=new SVProgressHUD(ConsulReportActivity.this);
		progressbar.showWithStatus("正在加载...");
		
		initEvent();
		
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
	
	/**
	 * Runs after onCreate and again whenever the user comes back, for example after submitting in
	 * the add screen, so the list is always rebuilt from page 0.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		page=0;
		reportllist.clear();
		getData();
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row data is read from the row's text views, not from reportllist, so the
				// adapter's layout must keep tv_hz_no, tv_flag and tv_hz_date filled with that
				// report's values.
				TextView tv_hz_no=(TextView)view.findViewById(R.id.tv_hz_no);
				String hz_no=(String) tv_hz_no.getText();
				TextView tv_flag=(TextView)view.findViewById(R.id.tv_flag);
				String flag=(String)tv_flag.getText();
				TextView tv_hz_date=(TextView)view.findViewById(R.id.tv_hz_date);
				String intent_hz_date=(String) tv_hz_date.getText();

				// A flag of "1" opens the read-only detail with the number and date text, and "0"
				// opens the add form in create mode; any other value makes the tap do nothing.
				if (flag.equals("1")){
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), ConsulReportDetailActivity.class);
					intent.putExtra("hz_no", hz_no);
					intent.putExtra("intent_hz_date", intent_hz_date);
					startActivity(intent);
				}else if(flag.equals("0")){
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), ConsulReportAddActivity.class);
					intent.putExtra("hz_no", hz_no);
					intent.putExtra("ischange", "0");
					startActivity(intent);
				}
			}
		});
		
		initIndicator();

		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page=0;
				reportllist.clear();
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The page is moved forward before the request and the list is not cleared, so the
				// reply lands after the rows already shown.
				page=page+1;
				getData();
			}
			
		});
		
	}
	
	/**
	 * 设置上下拉提示器
	 */
	private void initIndicator() {
		// The (true, false) proxy holds the pull-down header labels, and (false, true) the pull-up
		// footer labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url;
		// Patient mode sends the stored uid plus pid; own-report mode sends the same uid as
		// doctor_uuid. Both modes add page and token.
		if(!TextUtils.isEmpty(patientid)){
			params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
			params.addQueryStringParameter("pid", patientid);
			url="http://203.0.113.11:8080/online/pcweb/hzcon/getPatientReport";
		}else{
			url="http://203.0.113.11:8080/online/pcweb/hzcon/getMyReprotByUid";
			params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		}
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("token", getToken());
		http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败，请检测网络连接");
						// Failure still binds the grid and completes the refresh; without
						// onRefreshComplete the pull gesture would stay in its refreshing state.
						showListView();
						progressbar.dismiss();
						gv_list.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						Log.i(BaseActivity.class.getSimpleName(), "****************会诊报告result=" + res);
						if(TextUtils.isEmpty(res)||!JsonUtils.isGoodJson(res)){
							ToastUtil.showToast(getApplicationContext(),"数据异常，请稍后重试");
						}else{
							
							Type objectType=JsonUtils.getType(ModelConsulListC.class, Report.class);
							ModelConsulListC<Report> reportC=new Gson().fromJson(res, objectType);
							
							// Rows are appended only for code "1" with a non-empty result. An
							// empty page or any other code shows the no-data toast instead, which
							// is also what a pull-up past the last page produces.
							if(reportC!=null&&"1".equals(reportC.getCode())){
								List<Report> tempReportlist=reportC.getResult();
								if(tempReportlist!=null&&tempReportlist.size()>0){
									reportllist.addAll(tempReportlist);
								}else{
									ToastUtil.showToast(getApplicationContext(),"暂无数据");
								}	
							}else{
								ToastUtil.showToast(getApplicationContext(),"暂无数据");
							}
						}
						showListView();
						gv_list.onRefreshComplete();
						progressbar.dismiss();
					}
				});
	}
	
	/** 会诊报告列表显示数据*/
	protected void showListView(){
		// The adapter is built over reportllist on the first response and is only notified after
		// that, so later clears and appends reach the grid through notifyDataSetChanged.
		if(consulReportAdapter==null){
			consulReportAdapter=new ConsulReportAdapter(this, reportllist);
			gv_list.setAdapter(consulReportAdapter);
		}else{
			consulReportAdapter.notifyDataSetChanged();
		}
	}
}
