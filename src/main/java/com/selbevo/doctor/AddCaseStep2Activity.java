/*
 * Second step of creating a patient case record: it takes the patient and vital-sign values passed
 * in the launching intent and posts to the server to fetch the case form's symptom groups. It
 * shows those groups in a pinned-header expandable list, where each symptom row opens a dialog of
 * allowed values. Control flows getData, then showview, which builds the adapter, listeners and
 * submit footer. Each choice updates both detailsmap, which the adapter displays, and
 * submitMapData, which submit sends. The back button and back key both lead to a confirm dialog
 * that either submits or leaves with result 888.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.MyexpandableListAdapter;
import com.selbevo.doctor.bean.CaseDetailsC;
import com.selbevo.doctor.bean.CaseDetailsItem;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.Item;
import com.selbevo.doctor.myview.FloatingActionButton;
import com.selbevo.doctor.myview.PinnedHeaderExpandableListView;
import com.selbevo.doctor.service.CaseDataService;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCaseStep2Activity extends BaseActivity{
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist;
	@ViewInject(R.id.chat_icon)
	private FloatingActionButton chat_icon;
	/**
	 * Built only in addFooterView, after the server data has arrived.
	 */
	private LinearLayout footersubmit;
	/**
	 * Stays null until showview runs, which is why refreshView checks it before notifying.
	 */
	private MyexpandableListAdapter adapter = null;
	/**
	 * Symptom groups from the server; a group position from the list indexes into this to find
	 * that group's items.
	 */
	private List<CaseDetailsItem> listcasedtail= new ArrayList<CaseDetailsItem>();
	private List<String> listGroupName = new ArrayList<String>();
	/**
	 * Group name to (displayed symptom name to displayed value); the adapter reads this map, so
	 * refreshView changes it in place and then notifies.
	 */
	private Map<String, Map<String, String>>  detailsmap = new HashMap<String, Map<String, String>>();
	/**
	 * English symptom name to selected option key; handed to CaseDataService when the list is
	 * built, updated by the selection dialog, and serialized in submit.
	 */
	private Map<String, String> submitMapData = new HashMap<String, String>();
	private SVProgressHUD progressbar;
	private String patientid = "";
	private String primary_des = "";
	private String patients_des = "";
	private String doctor_treat_msg = "";
	/**
	 * Case id from the getData response, sent back as "id" when saving.
	 */
	private String caseid = "";
	private String hyper = "";
	private String hypo = "";
	private String heartrate = "";
	private String patientname = "";
	private String isneedchat = "";//是否需要跳转到会话窗口:1 需要
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must be called before setContentView; Android rejects window feature requests once
		 // content has been added.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.add_case_step2);
		// Fills the @ViewInject fields and binds the @OnClick method, so it must follow
		// setContentView and precede any use of those views.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.add_newcase2));
		back_button.setImageResource(R.drawable.icon_back);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			patientid=bundle.getString("patientid");
			primary_des=bundle.getString("primary_des");
			patients_des=bundle.getString("patients_des");
			doctor_treat_msg=bundle.getString("doctor_treat_msg");
			hyper=bundle.getString("hyper");
			hypo=bundle.getString("hypo");
			heartrate=bundle.getString("heartrate");
			isneedchat = bundle.getString("isneedchat");
			// The chat button only gets a listener when the caller passed "1"; otherwise nothing
			// is attached here.
			if(isneedchat.equals("1"))
			{
				patientname=bundle.getString("patientname");
				chat_icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RongIM.getInstance().startPrivateChat(AddCaseStep2Activity.this, patientid, patientname);
					}
				});
			}
		}
		// The HUD stays up until one of getData's callbacks dismisses it.
		progressbar =  new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		getData();
	}
	/**
	 * 在列表底部加载一个提交按钮
	 */
	private void addFooterView()
	{
			// Called once from showview, so the list gets a single submit footer per successful
			// load.
			footersubmit = (LinearLayout)View.inflate(this, R.layout.add_newcase_submit, null);
			TextView tv_footer = (TextView) footersubmit.findViewById(R.id.tv_footer);
			tv_footer.setText("提交");
			expandablelist.addFooterView(footersubmit);
			tv_footer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submit();
				}
			});
	}
	/**
	 * 添加监听事件
	 */
	private void initEvent() {
		
		// The pinned header is the group layout, refilled with the name of the first visible group
		// each time the list asks for an update.
		expandablelist.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {

			@Override
			public View getPinnedHeader() {
				View headerView = getLayoutInflater().inflate(
						R.layout.group, null);
				headerView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				return headerView;
			}

			@Override
			public void updatePinnedHeader(View headerView,
					int firstVisibleGroupPos) {
				// Relies on the adapter returning group names as strings, taken from
				// listGroupName.
				String groupname = (String) adapter.getGroup(firstVisibleGroupPos);
				TextView textView = (TextView) headerView
						.findViewById(R.id.tv_group);
				textView.setText(groupname);
			}
		});

		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {

				// The displayed symptom name is the lookup key for the dialog's options and for
				// refreshView.
				TextView tv_sicknessname = (TextView) view
						.findViewById(R.id.tv_sicknessname);
				String sicknessname = (String) tv_sicknessname.getText();
				showSelectedDialogListView(sicknessname, groupPosition,
						childPosition);
				// Returning false leaves the click unconsumed; the dialog is opened either way.
				return false;
			}
		});

	}
	/**
	 * 弹出选择框
	 * 
	 * 
	 * @param sicknessname
	 *            病症名称
	 * @param groupPosition
	 *            组
	 * @param childPosition
	 *            第几个
	 */
	private void showSelectedDialogListView(final String sicknessname,
			final int groupPosition, final int childPosition) {
		List<Item> listcaseitem = listcasedtail.get(groupPosition).getGroupContent();
		//根据病症中文名称找到病症的英文名称
		final String sicknessEnglishName = CaseDataService.getSelectedEnglishName(listcaseitem, sicknessname);
		// items holds the labels shown in the dialog and arrkey holds the matching keys; the
		// picked index is used in both, so they must line up entry by entry.
		final String[] items = CaseDataService.getSelectedArr(listcaseitem,sicknessname); 
		final String[] arrkey = CaseDataService.getkeyArr(listcaseitem,sicknessname); 
		// Symptoms with no options show a toast instead of an empty dialog.
		if(items==null || items.length<=0)
		{
			ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
			return;
		}
		new AlertDialog.Builder(this).setTitle(sicknessname).setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						//把病症的英文名称做key，被选中的值做value
						if(!TextUtils.isEmpty(sicknessEnglishName))
						{
							submitMapData.put(sicknessEnglishName, arrkey[which]);
						}
						
						// 点击某个item刷新
						refreshView(groupPosition, sicknessname,
								items[which]);
						
					}
				}).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the HUD in case the activity ends while a request is still running.
		progressbar.dismiss();
	}
	/**
	 * 获取后台数据
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The case template is requested with the session token and the patient id as "uid".
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", patientid);
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/addNewCase";
		Log.i("BaseActivity", "退出url *************************************"+url+"?uid=" + patientid);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CaseDetailsC caseDetailsC = gson.fromJson(result, CaseDetailsC.class); // 转换成对象
							String description = caseDetailsC.getDescription();
							// Code "0" means success; any other code shows the server's
							// description text.
							if(caseDetailsC!= null && "0".equals(caseDetailsC.getCode()))
							{
								listcasedtail = caseDetailsC.getResult().getpGroups();
								caseid = caseDetailsC.getResult().getId();//病历的id
								// With no groups the list stays empty and no submit footer is
								// added.
								if(listcasedtail != null && listcasedtail.size()>0)
								{
									showview();
								}
							}else
							{
								ToastUtil.showToast(getApplicationContext(),description);
							}
						}else
						{
							ToastUtil.showToast(getApplicationContext(),"获取数据失败");
						}
						// Reached on every onSuccess path, so the loading HUD always closes.
						progressbar.dismiss();
					}
				});

	}
	private void showview() {
		// Group names and the per-group display maps are built from the same server list; the
		// display maps share keys with listGroupName.
		listGroupName = CaseDataService.getkey(listcasedtail);
		detailsmap = CaseDataService.getDetailsDataAndsetSubmitData(listcasedtail,submitMapData);
		adapter = new MyexpandableListAdapter(AddCaseStep2Activity.this, listGroupName,
				detailsmap);
		expandablelist.setAdapter(adapter);
		// Listeners come after setAdapter because updatePinnedHeader reads from adapter.
		initEvent();
		addFooterView();
	}
	/**
	 *  @param groupPosition     组
	 * @param itemCaseName     病症中文名称
	 * @param selectedValue      被选中的值
	 */
	private void refreshView(final int groupPosition, String itemCaseName, String selectedValue)
	{
		// For example, choosing a value for symptom S in group 1 looks up listGroupName[1], sets S
		// to that value in the group's map, and redraws.
		String groupName = listGroupName.get(groupPosition);
		Map<String, String> oneGroupMap =detailsmap.get(groupName);
		oneGroupMap.put(itemCaseName, selectedValue);
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 提交病历
	 */
	private void submit() {
		progressbar.showWithStatus("正在提交...");
		//以|分开，依次是a:1|b:2|
		String para_arrays = "";
		for (Map.Entry<String, String> entry : submitMapData.entrySet())
		{
			para_arrays = para_arrays+ entry.getKey()+":"+ entry.getValue()+"|";
			Log.i("BaseActivity", "*************************************提交的键值是"+entry.getKey()+"对应的值是"+entry.getValue());

		}
		String para_bloods = "";
		// One Date feeds all three formats, so the timestamp, the title date and the blood reading
		// time are the same moment.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = sdf.format(date);
		SimpleDateFormat sdfTitle = new SimpleDateFormat("yyyy/MM/dd");
		String titleDate = sdfTitle.format(date);
		SimpleDateFormat sdfbloodpara = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String bloodparaDate = sdfbloodpara.format(date);
		// Blood data is sent only when all three vitals are non-empty; otherwise para_bloods stays
		// "".
		if(!TextUtils.isEmpty(hyper) && !TextUtils.isEmpty(hypo) && !TextUtils.isEmpty(heartrate))
		{
			//格式: 高压|低压|心率|时间
			para_bloods = hyper+"|"+hypo+"|"+heartrate+"|"+bloodparaDate;
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Identifiers, status, timestamp and the encoded strings travel as query parameters; the
		// title, descriptions, doctor name and treatment text go in the form body.
		params.addQueryStringParameter("id", caseid);
		params.addQueryStringParameter("userid", patientid);//patients_id
		params.addQueryStringParameter("status", "-1");
		params.addBodyParameter("patients_title", titleDate+"病历记录");
		params.addBodyParameter("primary_des", primary_des);
		params.addBodyParameter("patients_des", patients_des);
		// The doctor id and name come from stored preferences under the keys "uid" and "name".
		params.addQueryStringParameter("doctor_id", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addBodyParameter("doctor_name", SPUtil.getStringValue(getApplicationContext(), "name"));
		params.addBodyParameter("doctor_treat_msg", doctor_treat_msg);
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("para_arrays", para_arrays);
		params.addQueryStringParameter("para_bloods", para_bloods);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/saveCaseRecord";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(), "保存失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC  commonC = gson.fromJson(result, CommonC.class); // 转换成对象
							String description = commonC.getDescription();
							// Only a "0" code closes the page, with result 888; any other response
							// keeps the user here so the record can be resubmitted.
							if(commonC != null && "0".equals(commonC.getCode()))
							{
								ToastUtil.showToast(getApplicationContext(),"保存成功");
								setResult(888);
								finish();
							}else
							{
								ToastUtil.showToast(getApplicationContext(),description);
							}
						}else
						{
							ToastUtil.showToast(getApplicationContext(),"保存失败");
						}
						progressbar.dismiss();
					}
				});
	}
	/**
	 * Bound by ViewUtils.inject, so the arrow asks before leaving, just like the back key.
	 */
	@OnClick({R.id.back_button})
	private void click_back_button(View view)
	{
		showIsSaveDialog();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for the back key, so the confirm dialog alone decides whether the page
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showIsSaveDialog();
			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	/**
	 * 离开页面时确认是否保存病例
	 */
	private void showIsSaveDialog() {
		// Confirming submits, and the page closes only if the save succeeds; cancelling closes at
		// once with result 888 and sends nothing.
		new AlertDialog.Builder(this)
				.setTitle("温馨提示").setMessage("您确定要保存此病例吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						

						submit();//提交
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(888);
						finish();
					}
				}).show();
	}
}
