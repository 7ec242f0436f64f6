/*
 * Shows a doctor's patients one group at a time. The screen has a horizontal bar of groups, a
 * paged pull-to-refresh grid of patients, a name search and a dialog for moving a patient to
 * another group. The fields page, groupid, isSearch and search_content decide what getData asks
 * the server for. Each trigger except pull-up resets page to 1 and clears listitem before calling
 * getData, while pull-up bumps page so the next page is appended. The group bar is refetched on
 * every onResume and gets a trailing "分组管理" entry; its last position opens group management and is
 * left out of the move dialog.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.selbevo.doctor.adapter.PatientGroupsAdapter;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.bean.Patient;
import com.selbevo.doctor.bean.PatientGroupName;
import com.selbevo.doctor.bean.PatientItem;
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.myview.HorizontalListView;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupPatientActivity extends BaseActivity{
	// 定义变量区-------------------------------------------
	@ViewInject(R.id.back_button)
	private ImageView back_button;//返回按钮
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.hl_listview)
	private HorizontalListView hl_listview;//横向分组列表容器
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;//查找容器
	@ViewInject(R.id.et_msg)
	private EditText et_msg;//查找输入框
	@ViewInject(R.id.iv_topright)
	private ImageView iv_topright;//增加图标
	// 网络请求相关
	private SVProgressHUD progressbar;//进度条
	private PatientAdapter patientAdapter = null;//我的患者详细信息的适配器
	/**
	 * Shared with the patient adapter and only cleared and refilled, never reassigned, so that
	 * notifyDataSetChanged in showview reflects the changes.
	 */
	private List<PatientItem> listitem = new ArrayList<PatientItem>();//存储病人信息的列表
	/**
	 * Holds the server's groups plus one appended management entry at the end; like listitem it is
	 * only mutated in place because the group adapter keeps this same list.
	 */
	private List<PatientGroupName> patientgrouplist = new ArrayList<>();//存储分组信息的列表
	private PatientGroupsAdapter patientGroupsAdapter = null;//上方分组的适配器
	// 查询
	private boolean isSearch = false;//是否搜索的标志
	private String search_content = "";//具体搜索内容
	/**
	 * Starts as "1" and is replaced by the hidden group id text of whichever group item is tapped;
	 * it is sent as the "group" parameter.
	 */
	private String groupid = "1";//患者所属分组组别
	/**
	 * Page number starting at 1, sent as page_nums; pull-up increments it and every other reload
	 * resets it to 1.
	 */
	private int page = 1;//患者列表页码
	
	// 方法区---------------------------------------------------
	
	/*
	 *  进入activity的oncreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_patient);
		// Must run before any @ViewInject field is touched, since those fields are null until
		// injection.
		ViewUtils.inject(this);
		
		title.setText("分组患者");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		listitem.clear();
		page = 1;
		// The request is asynchronous, so showing the progress bar just after sending it still
		// happens before the callback can dismiss it.
		getData();
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}
	
	/*
	 * 再次进入activity的执行程序
	 * @see com.selbevo.doctor.BaseActivity#onResume()
	 */
    @Override
	protected void onResume() {
		super.onResume();
		// Cleared before the refetch because getGroupData appends to the list, and the management
		// entry would otherwise be added again on each resume. This also runs right after
		// onCreate, so it performs the first group load.
		patientgrouplist.clear();
		getGroupData();
	}
    //---------------------------------------------------------------------------------------------------------------
    /************************************************分组代码区**********************************************************/
    //---------------------------------------------------------------------------------------------------------------
    /**
	 * 获取分组信息
	 */
	private void getGroupData() {
		// 调用网络请求
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String doctor_id = SPUtil.getStringValue(getApplicationContext(),
				"uid");
		// The doctor id saved under "uid" in preferences is sent with every request in this class.
		params.addQueryStringParameter("docid", doctor_id);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/doctor/getGroupsByDocId";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"获取分组数据失败，请检测网络");
						progressbar.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "获取分组数据      *************************************"
										+ "result=" + result);
						List<PatientGroupName> temptpatientgrouplist = null;
						//使用泛型解析result：获取代码、消息、内容列表
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// 解析代码==========================================================================
							Type objectType = JsonUtils.getType(ModelConsulListC.class,
									PatientGroupName.class);
							ModelConsulListC<PatientGroupName> groupsC = new Gson()
									.fromJson(result, objectType);
							// The group endpoint treats code "1" as success, unlike getData, which
							// checks for "0".
							if (groupsC != null && "1".equals(groupsC.getCode())) {
								temptpatientgrouplist = groupsC.getResult();
								// An empty or missing server list adds nothing, not even the
								// management entry, so the bar is not refreshed.
								if (temptpatientgrouplist != null
										&& temptpatientgrouplist.size() > 0) {// 末尾追加“分组管理”入口
									PatientGroupName patientGroupName = new PatientGroupName();
									// Synthetic trailing item. Its position, not this id, is what
									// onItemClick and toGroupArr rely on to tell it apart from
									// real groups.
									patientGroupName.setGroupid("2298");
									
									patientGroupName.setGroups("分组管理");
									patientgrouplist.addAll(temptpatientgrouplist);
									patientgrouplist.add(patientGroupName);
									showTopGroupView();//显示数据
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取分组数据失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取分组数据失败");
						}
						// Also dismisses the HUD shown by onCreate, whichever of the two requests
						// finishes first.
						progressbar.dismiss();// 请求结束
					}
				});
		
	}
	/**
	 * 显示水平分组列表
	 */
	private void showTopGroupView(){
		// The adapter is built once over patientgrouplist with the first item highlighted; later
		// loads only notify it of changes.
		if(patientGroupsAdapter == null){
			patientGroupsAdapter = new PatientGroupsAdapter(this, patientgrouplist);
			patientGroupsAdapter.setSelectedItem(0);
			hl_listview.setAdapter(patientGroupsAdapter);
		}else{
			patientGroupsAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * 移动到已有分组
	 */
	public void showGroupDialogListView(final String patientid){
		//可选择的分组（不含“分组管理”）
		String[] items = toGroupArr(patientgrouplist);
		// toGroupArr returns an empty array when there are no real groups, which lands in the
		// toast branch.
		if (items != null && items.length > 0) {
			new AlertDialog.Builder(this).setTitle("移动分组")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog index maps straight onto patientgrouplist because
							// toGroupArr keeps the same order and drops only the last item. For
							// example, with groups [A, B, 分组管理], which=1 selects B's id.
							String gid = patientgrouplist.get(which).getGroupid();
							moveToGroup(patientid,gid);
						}
					}).show();
		}else{
			ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
		}

	}
	
	/*
	 * 移动到分组的网络请求
	 * @param patientid
	 * @param gid
	 */
	protected void moveToGroup(String patientid, String gid) {
		progressbar.showWithStatus("正在处理...");
		// 调用网络请求
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String doctor_id = SPUtil.getStringValue(getApplicationContext(),
				"uid");
		params.addQueryStringParameter("gid", gid);
		params.addQueryStringParameter("docid", doctor_id);
		// The patient id is wrapped in single quotes, so id 42 is sent as '42'.
		params.addQueryStringParameter("paras", "'"+patientid+"'");
		String url = "http://203.0.113.10:8080/online/pcweb/doctor/updateUserIntoGroupByDocId";
		params.addQueryStringParameter("token", getToken());
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"处理失败，请检测网络是否异常！");
						progressbar.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "移动数据获取数据成功      *************************************"+result);
						ResultC resultC = null;
						//使用泛型解析result：获取代码、消息、内容列表
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// 解析代码==========================================================================
							resultC = new Gson().fromJson(result,ResultC.class);
							if (resultC != null && "1".equals(resultC.getCode())) {
								// After a successful move the current group is reloaded from page
								// 1, so the moved patient leaves or enters the grid.
								listitem.clear();
								page = 1;
								getData();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"处理失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"处理失败");
						}
						progressbar.dismiss();// 请求结束
					}
				});
	}

	/**
	 * grouplist to string[]（不含最后一项“分组管理”）
	 * @param patientgrouplist
	 * @return
	 */
	private String[] toGroupArr(List<PatientGroupName> patientgrouplist) {
		List<String> listselectedValue = new ArrayList<String>();
		// Stops one short of the end to skip the management entry. An empty list gives size()-1 =
		// -1, so the loop body never runs.
		for (int i = 0; i < patientgrouplist.size()-1; i++) {
			PatientGroupName item = patientgrouplist.get(i);
			listselectedValue.add(item.getGroups());
		}

		int size = listselectedValue.size();
		return listselectedValue.toArray(new String[size]);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}
	
	// 其他方法区-----------------------------------------------------
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		hl_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last position is always the appended management entry whenever the bar has
				// been filled.
				if(position == patientgrouplist.size() -1 ){
					Intent i = new Intent();
					i.setClass(getApplicationContext(), GroupManagementActivity.class);
					startActivity(i);
				}else{
					patientGroupsAdapter.setSelectedItem(position);
					patientGroupsAdapter.notifyDataSetChanged();
					
					TextView tv_groupid = (TextView) view.findViewById(R.id.tv_groupid);
					// The group id is read back from a hidden TextView in the item layout rather
					// than from patientgrouplist.
					groupid = (String) tv_groupid.getText();
					listitem.clear();
					page = 1;
					progressbar.showWithStatus("正在查询...");
					getData();
				}
				
			}
		});
		// 输入文字改变监听
		et_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only clearing the box acts here: it ends search mode and reloads page 1 of the
				// current group without the name filter. Typing text does not trigger a search;
				// that needs the search button.
				String searchContent = et_msg.getText().toString();
				if (TextUtils.isEmpty(searchContent)) {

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
		
		
		// 监听查看某个
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				// The patient id comes from the tv_id TextView in the grid item and is passed to
				// the details screen as the "searchid" extra.
				String searchid = (String) tv_id.getText();
				Intent i = new Intent();
				i.setClass(getApplicationContext(),
						PatientDetailsActivity.class);
				i.putExtra("searchid",searchid);
				startActivity(i);
			}
		});
		// 设置刷新提示文字
		initIndicator();

		// 下拉刷新、上拉加载更多
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				getData();
			}

			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Incrementing without clearing makes getData append the next page to the rows
				// already shown.
				page++;
				getData();
			}
		});
	}

	/**
	 * 给xml中刷新添加样式
	 */
	private void initIndicator() {
		// The (true, false) proxy styles only the pull-down header, and (false, true) below styles
		// only the pull-up footer.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true,false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

	}

	/**
	 * 获取我的患者数据
	 */
	private void getData() {
		// 调用网络请求
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String doctor_id = SPUtil.getStringValue(getApplicationContext(),
				"uid");
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("page_nums", page + "");
		
		String url = "http://203.0.113.10:8080/online/pcweb/doctor/getUserCase";
		// In search mode the name goes in a form-encoded body while the other values stay in the
		// query string. The charset is set so that non-ASCII names are sent as UTF-8.
		if (isSearch) {

			params.addBodyParameter("name", search_content);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		} 
		params.addQueryStringParameter("id", doctor_id);
		params.addQueryStringParameter("group", groupid);
		
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						gv_list.onRefreshComplete();
						showview();
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"进入登陆线程   获取数据成功      *************************************"
										+ result);
						List<PatientItem> temptlistitem = null;
						//使用泛型解析result：获取代码、消息、内容列表
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// 解析代码==========================================================================
							// 创建Gson对象
							//解析对象中带对象的式子
							Type objectType = JsonUtils.getType(ModelC.class,Patient.class);
							ModelC<Patient> patientC = new Gson()
									.fromJson(result, objectType);
							// The patient endpoint treats code "0" as success.
							if (patientC != null && "0".equals(patientC.getCode())) {
								// 赋值更新界面==========================================================================
								temptlistitem = patientC.getResult().getList();
								// Rows are appended, so callers decide between replacing and
								// paging by clearing listitem beforehand or not. The empty check
								// runs after the append, so it only fires when no rows are shown
								// at all, for example on page 1 with no results.
								listitem.addAll(temptlistitem);
								if(listitem == null || listitem.size() <= 0){
									ToastUtil.showToast(getApplicationContext(), "没有查到数据哦，请重试！");
								}	
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
						}
						// Both callbacks end the refresh animation, rebind the grid and dismiss
						// the HUD, so a failed request never leaves the pull indicator spinning.
						gv_list.onRefreshComplete();
						showview();
						progressbar.dismiss();// 请求结束
					}
				});
	}

	/**
	 * 显示数据适配
	 */
	private void showview(){
		// 设置适配器
		if (patientAdapter == null) {
			// The adapter is created once over listitem; on later calls only notifyDataSetChanged
			// runs.
			patientAdapter = new PatientAdapter(this, listitem);
			gv_list.setAdapter(patientAdapter);
		} else {
			patientAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 返回按钮(结束当前)
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		this.finish();
	}
	/**
	 * 增加患者
	 */
	@OnClick(R.id.iv_topright)
	private void iv_topright(View view) {

		Intent i = new Intent();
		i.setClass(getApplicationContext(), AddPatientActivity.class);
		startActivity(i);
	}
	/**
	 * 搜索
	 */
	@OnClick(R.id.tv_search)
	private void tv_search(View view) {
		search_content = et_msg.getText().toString();
		// An empty query only shows a toast and leaves the current list and search state
		// unchanged.
		if (TextUtils.isEmpty(search_content)) {
			ToastUtil.showToast(getApplicationContext(), "输入内容不能为空！");
		} else {
			// isSearch stays true for later paging and group switches until the input box is
			// cleared, so those requests keep the name filter.
			isSearch = true;
			progressbar.showWithStatus("正在查询...");
			page = 1;
			listitem.clear();
			getData();
		}
	}
}
