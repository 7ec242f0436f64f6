/*
 * Shows the signed-in doctor's patient messages as a pull-to-refresh grid, filtered by a
 * message-type spinner and a search keyword. onCreate opens a progress HUD and requests the type
 * list. The type callback fills the spinner and only then registers the listeners in initEvent, so
 * every later getData call comes from a listener or the search button. getData posts the current
 * type, keyword and page, appends the returned items to listitem, and refreshes the grid through
 * showview. The fields page, type, keyword, issearch and listitem are shared by all triggers; each
 * trigger except pull-up resets them before fetching page 1.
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
import android.widget.Spinner;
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
import com.selbevo.doctor.adapter.LeaveMsgAdapter;
import com.selbevo.doctor.adapter.SpinnerAdapter;
import com.selbevo.doctor.bean.LeaveMsg;
import com.selbevo.doctor.bean.LeaveMsgItem;
import com.selbevo.doctor.bean.LeaveMsgType;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用户留言界面
 */
public class LeaveMessageActivity extends BaseActivity{
	
	private SVProgressHUD progressbar;	
	@ViewInject(R.id.back_button)//返回
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.gv_list)// 列表item控件
	private PullToRefreshGridView gv_list;
//	使用GridView显示搜索的数据
	private LeaveMsgAdapter leaveMsgAdapter=null;
	/**
	 * Backing list handed to the adapter once. It is only cleared and appended in place, never
	 * reassigned, so notifyDataSetChanged sees the new rows.
	 */
	private List<LeaveMsgItem> listitem =new ArrayList<LeaveMsgItem>() ;
	
	@ViewInject(R.id.et_msg)// 搜索内容
	private EditText et_msg;
	
	@ViewInject(R.id.sp_type)// 留言类型下拉框
	private Spinner sp_type;
	// 下拉框显示的类型名称
	List<String> type_list = new ArrayList<String>();
	
	/**
	 * True only after a keyword search from the button; it decides whether an empty result shows
	 * the no-data toast. Type changes, pull-down and clearing the text set it back to false.
	 */
	private boolean issearch ;
	private String seachid="";
	/**
	 * Sent as the content body parameter; an empty string means no keyword filter.
	 */
	private String keyword = "";
	/**
	 * Sent as the type body parameter; an empty string is what the 全部 entry maps to.
	 */
	private String type = "";
	/**
	 * Only pull-up increments it; every other trigger resets it to 1.
	 */
	private int page =1;// 加载第几页数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leave_msg);
		ViewUtils.inject(this);
		title.setText(this.getResources().getString(R.string.leave_msg));
		back_button.setImageResource(R.drawable.icon_back);	
		
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");	
		
		// No list request is issued directly here; loading starts only from the listeners that
		// initTypeView registers through initEvent, or from the search button.
		initTypeData();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The HUD is dismissed here too because a request may still be pending when the screen
		// closes.
		progressbar.dismiss();
	}
	
	private void initEvent() {
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String currentword = et_msg.getText().toString();
				// 搜索内容清空时，重新加载全部数据
				if (TextUtils.isEmpty(currentword)) {
					// Back to the unfiltered list: clear the keyword and search flag, restart at
					// page 1, and drop old rows so getData's append starts from empty.
					keyword = "";
					issearch = false;
					page =1;
					listitem.clear();
					getData();
				}
			}
		});
		
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("BaseActivity","触发类型  下拉事件  请求  *************************************");
				// 全部为空，选择其余选项时赋值
				if(position==0){
					type="" ;
				}else{
					// Index 0 is the 全部 entry added in initTypeView, so position 2 maps to the
					// second type name returned by the server.
					type = type_list.get(position);
				}
				// The keyword is left as it is, so a type change still applies the last searched
				// text.
				issearch = false;
				page = 1;
				listitem.clear();
				getData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}});
		
		// 点击条目，进入留言详情
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The post id comes from the clicked row's tv_id text and is passed as the postid
				// extra that LeaveMessageDetailsActivity reads.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String postid = (String) tv_id.getText();
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LeaveMessageDetailsActivity.class);
				intent.putExtra("postid", postid);
				startActivity(intent);
			}
		});
		
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				issearch = false;
				page = 1;
				listitem.clear();
				getData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Requests the next page without clearing, so its rows are appended; from page 1
				// this requests page 2.
				page =page +1;
				getData();
			}
		});
		
		
	}
	/**
	 * 设置下拉文字
	 */
	private void initIndicator() {
		// 设置下拉文字
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 下拉刷新提示
		startLabels.setRefreshingLabel("正在刷新...");// 正在刷新提示
		startLabels.setReleaseLabel("松开刷新...");// 松开刷新提示

		// The second proxy covers only the pull-up end, so its labels describe loading more rather
		// than refreshing.
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 上拉加载提示
		endLabels.setRefreshingLabel("正在加载...");// 正在加载提示
		endLabels.setReleaseLabel("松开加载更多...");// 松开加载提示
	}
	
	private void initTypeData(){
		// 获取留言主类型数据
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getCardType";
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String s) {
				ToastUtil.showToast(getApplicationContext(), "获取留言类型数据失败");
				progressbar.dismiss();
				// A failed type request still builds the spinner, with only 全部, so the message
				// list can load.
				initTypeView(null);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取类型数据失败");
					progressbar.dismiss();
					initTypeView(null);
					return;
				}
				Type type = JsonUtils.getType(ModelListC.class,LeaveMsgType.class);
				ModelListC<LeaveMsgType> leaveMsgTypeC = new Gson().fromJson(result,type);
				// The server signals success with code "0". Any other code, or a null parse, is
				// handled the same way as a network failure.
				if (leaveMsgTypeC == null || !"0".equals(leaveMsgTypeC.getCode())) {
					ToastUtil.showToast(getApplicationContext(), "获取类型数据失败");
					progressbar.dismiss();
					initTypeView(null);
					return;
				}
				
				List<LeaveMsgType> temptllisttype=leaveMsgTypeC.getResult();
	            initTypeView(temptllisttype);
	            progressbar.dismiss();
			}
		});
		
	}
	
	protected void initTypeView(List<LeaveMsgType> temptllisttype) {
		// 全部 always sits at index 0; the spinner listener maps it to an empty type filter.
		type_list.add("全部");
		// 没有类型时只有"全部"，列表照常加载
		for(int i=0;temptllisttype!=null&&i<temptllisttype.size();i++){
			type_list.add(temptllisttype.get(i).getType_name());
		}
		SpinnerAdapter  arr_adapter = new SpinnerAdapter (LeaveMessageActivity.this,type_list);
		sp_type.setAdapter(arr_adapter);
		
		// Listeners are registered only once the spinner has its adapter and type_list is filled,
		// because onItemSelected indexes into type_list.
		initEvent();

	}
	
	private void getData() {
		HttpUtils http = new HttpUtils();
		String docid = SPUtil.getStringValue(getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("docId", docid);
		// Page 1 sends no paging parameters. From page 2 on, page_mark is 1 and page_nums carries
		// the page number; for example, page 3 sends page_nums=3.
		if(page !=1){
			params.addQueryStringParameter("page_mark", "1");
			params.addQueryStringParameter("page_nums", page+"");
		}
		params.addBodyParameter("type", type);
		params.addBodyParameter("content", keyword);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getCardList";
		// 仅仅缓存50毫秒
		http.configCurrentHttpCacheExpiry(50);
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String s) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				// onRefreshComplete runs on every exit path so the pull indicator stops whether
				// the request fails or succeeds.
				gv_list.onRefreshComplete();
				progressbar.dismiss();
				showview();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity","获取留言主界面数据    *************************************result=");
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					progressbar.dismiss();
					gv_list.onRefreshComplete();
					showview();
					return;
				}
				Type type = JsonUtils.getType(ModelC.class,LeaveMsg.class);
				ModelC<LeaveMsg> leaveMsgC = new Gson().fromJson(result,type);
				if (leaveMsgC == null || !"0".equals(leaveMsgC.getCode())) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					progressbar.dismiss();
					gv_list.onRefreshComplete();
					showview();
					return;
				}
				
				// Rows are appended to listitem, so a caller that wants a fresh list clears it
				// before calling getData.
				List<LeaveMsgItem> temptllistitem = leaveMsgC.getResult().getList();
	            if(temptllistitem!=null&&temptllistitem.size()>0){
	            	listitem.addAll(temptllistitem);
	            } else if (issearch) {
					ToastUtil.showToast(getApplicationContext(), "没有查到数据，再试试吧！");
				}  
	            progressbar.dismiss();
	            gv_list.onRefreshComplete();
	    		showview();
			}
		});	
	}

	private void showview() {
		// The first result creates the adapter around the shared listitem; later results only
		// notify it.
		if (leaveMsgAdapter == null) {
			leaveMsgAdapter = new LeaveMsgAdapter(
					LeaveMessageActivity.this, listitem);
			gv_list.setAdapter(leaveMsgAdapter);
		} else {
			leaveMsgAdapter.notifyDataSetChanged();
		}
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		//返回按钮
		finish();	
	}
	@OnClick(R.id.tv_search)
	private void tv_search(View view){
		//搜索留言
		keyword = et_msg.getText().toString();
		// An empty keyword is rejected, and the current list and search state are left untouched.
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(getApplicationContext(), "查询内容不能为空！");
			return;
		} else {
			issearch = true ;
			page =1;
			listitem.clear();
			getData();
		}
	}
	
	
	
}
