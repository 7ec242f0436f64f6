/*
 * Shows a pull-to-refresh grid of the signed-in doctor's consultation records, fetched page by
 * page from a server endpoint. The three tab views choose a status value (flag). A tab switch or a
 * pull-down resets paging, empties the shared record list and calls getData. A pull-up only
 * advances the page, so new results are appended. getData's callbacks pass that one list to
 * showListView and then stop the refresh indicator and progress HUD; tapping a row copies four of
 * its displayed texts into an Intent for the details screen.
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
import com.selbevo.doctor.adapter.ConsulRecordAdapter;
import com.selbevo.doctor.bean.ConsulRecord;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConsulRecordActivity extends BaseActivity{
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_doing)
	private TextView tv_doing;
	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;
	@ViewInject(R.id.tv_expire)
	private TextView tv_expire;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * One list shared with the adapter: it is handed over only on the first showListView call, and
	 * later loads only notify the adapter, so records must be cleared and appended in this same
	 * object, not replaced.
	 */
	private List<ConsulRecord> consulRecordlist = new ArrayList<>();
	private ConsulRecordAdapter consulRecordAdapter;
	private SVProgressHUD progressbar;
	/**
	 * Sent as the page parameter. Pull-up increments it, while pull-down and tab switches reset
	 * it; for example, launch gives 0, two pull-ups give 2, and a pull-down goes back to 0.
	 */
	private int page = 0;//当前页，默认为0
	/**
	 * Sent as the flag parameter; select sets it to 1, 2 or 3 for tv_doing, tv_finish or tv_expire
	 * respectively.
	 */
	private int flag = 1;//进行中，默认为1
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consul_record);
		ViewUtils.inject(this);
		title.setText("会诊记录");
		back_button.setImageResource(R.drawable.icon_back);
		// The HUD must exist before getData runs, because both of its callbacks dismiss it.
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		initEvent();
		getData();
	}
	
	private void initEvent() {
		gv_list.setOnItemClickListener(new onItemClickListener());
		initIndicator();
		gv_list.setOnRefreshListener(new Refreshlistener());
	}
	
	private void initIndicator() {
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);// 得到下拉标签
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);// 得到上拉标签
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多...");// 下来达到一定距离时，显示的提示
	}
	
	class Refreshlistener implements PullToRefreshBase.OnRefreshListener2<GridView>{
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			// Resetting the page and clearing the list before fetching makes a pull-down replace
			// the grid's contents rather than extend them.
			page = 0;
			consulRecordlist.clear();
			getData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			// The page is advanced before the request, and whatever it returns is appended after
			// the rows already loaded.
			page++;
			getData();
		}
	}
	
	class onItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Values come from the tapped row's visible text views rather than from
			// consulRecordlist, so the row layout must show all four of these ids.
			TextView tv_hz_no = (TextView) view.findViewById(R.id.tv_hz_no);
			TextView tv_hz_date = (TextView) view.findViewById(R.id.tv_hz_date);
			TextView tv_is_major = (TextView) view.findViewById(R.id.tv_is_major);
			TextView tv_source_c_num = (TextView) view.findViewById(R.id.tv_source_c_num);
			String hz_date = (String) tv_hz_date.getText();
			String hz_no =(String) tv_hz_no.getText();
			String is_major = (String) tv_is_major.getText();
			String source_c = (String) tv_source_c_num.getText();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ConsulRecordDetailsActivity.class);
			intent.putExtra("hz_no", hz_no);
			intent.putExtra("hz_date", hz_date);
			intent.putExtra("is_major", is_major);
			intent.putExtra("source_c", source_c);
			startActivity(intent);
		}
		
	}
	
	//获取会诊记录列表
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("doctor_uuid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("flag",flag+"");
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/pcweb/hzcon/getNodesByDoctorUid";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String s) {
				ToastUtil.showToast(getApplicationContext(), "获取会诊记录失败，请检测网络连接");
				// The current list is rendered and the pull indicator stopped even on failure, so
				// a refresh that had cleared the list leaves an empty grid.
				showListView(consulRecordlist);
				progressbar.dismiss();
				gv_list.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "****************会诊记录查询结果返回结果result="+result);
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					Type objectType = JsonUtils.getType(ModelConsulListC.class,ConsulRecord.class);
					ModelConsulListC<ConsulRecord> consulRecordC = new Gson().fromJson(result, objectType);
					// Only a response whose code is "1" adds records. An empty or malformed body,
					// or any other code, leaves the list unchanged, yet the grid is still redrawn
					// and both indicators stopped below.
					if(consulRecordC != null&&"1".equals(consulRecordC.getCode())){
						List<ConsulRecord> tempConsulRecordlist = consulRecordC.getResult();
						if(tempConsulRecordlist!=null&&tempConsulRecordlist.size()>0){
							consulRecordlist.addAll(tempConsulRecordlist);
						}
					}
				}
				showListView(consulRecordlist);
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}
	
	@OnClick({R.id.back_button})
	private void click_back_button(View v){
		finish();
	}
	
	/**
	 * Builds the adapter on the first call only; after that it just notifies it, so the parameter
	 * is used only the first time.
	 */
	protected void showListView(List<ConsulRecord> consulRecordlist) {
		if (consulRecordAdapter == null) {
			consulRecordAdapter = new ConsulRecordAdapter(this, consulRecordlist);
			gv_list.setAdapter(consulRecordAdapter);
		} else {
			consulRecordAdapter.notifyDataSetChanged();
		}
	}
	
	@OnClick(R.id.tv_doing)
	private void tv_doing(View v){
		select(1);
	}
	
	@OnClick(R.id.tv_finish)
	private void tv_finish(View v){
		select(2);
	}
	
	@OnClick(R.id.tv_expire)
	private void tv_expire(View v){
		select(3);
	}
	
	/**
	 * Gives the chosen tab the all_green background with light_green text and gives the other two
	 * the reverse colors; flag changes only for ids 1 to 3. It then resets paging and reloads; for
	 * example, select(2) sets flag to 2, page to 0, empties the list and calls getData.
	 */
	private void select(int id){
		if(id==1){
			tv_doing.setBackgroundColor(getResources().getColor(R.color.all_green));
			tv_doing.setTextColor(getResources().getColor(R.color.light_green));
			flag = 1;
		}else{
			tv_doing.setBackgroundColor(getResources().getColor(R.color.light_green));
			tv_doing.setTextColor(getResources().getColor(R.color.all_green));
		}
		if(id==2){
			tv_finish.setBackgroundColor(getResources().getColor(R.color.all_green));
			tv_finish.setTextColor(getResources().getColor(R.color.light_green));
			flag = 2;
		}else{
			tv_finish.setBackgroundColor(getResources().getColor(R.color.light_green));
			tv_finish.setTextColor(getResources().getColor(R.color.all_green));
		}
		if(id==3){
			tv_expire.setBackgroundColor(getResources().getColor(R.color.all_green));
			tv_expire.setTextColor(getResources().getColor(R.color.light_green));
			flag = 3;
		}else{
			tv_expire.setBackgroundColor(getResources().getColor(R.color.light_green));
			tv_expire.setTextColor(getResources().getColor(R.color.all_green));
		}
		progressbar.showWithStatus("正在加载...");
		page = 0;
		consulRecordlist.clear();
		getData();
	}
	
	
}
