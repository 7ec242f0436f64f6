/*
 * Shows a doctor's patient groups in a list and lets the doctor add or delete groups through a
 * remote service. onCreate shows a progress overlay and calls getGroupData, which posts the doctor
 * id from preferences and the token, then fills listitem with a leading "add group" row followed
 * by the server's groups and binds or refreshes the adapter. Tapping row 0 opens a name dialog
 * that calls addAndDelete. After a successful add or delete, refreshView empties listitem and
 * fetches again, so the list is rebuilt from the server. Each request callback dismisses the
 * shared progress overlay when it finishes.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.selbevo.doctor.adapter.PatientGroupsListAdapter;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.bean.PatientGroupName;
import com.selbevo.doctor.bean.ResultC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupManagementActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.listview)
	private ListView listview;

	private PatientGroupsListAdapter patientGroupsListAdapter;
	/**
	 * Backing list shared with the adapter by reference; it is cleared and refilled in place so
	 * notifyDataSetChanged can show changes without building a new adapter.
	 */
	private List<PatientGroupName> listitem = new ArrayList<PatientGroupName>();
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_management);
		// Injection must follow setContentView, since the annotated fields are looked up in the
		// inflated layout and title and back_button are used right after.
		ViewUtils.inject(GroupManagementActivity.this);
		title.setText("分组管理");

		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		getGroupData();
		initEvent();
	}

	private void initEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一项是“添加分组”
				if (position == 0) {
					addGroup();
				}
			}
		});
	}

	/**
	 * 
	 * @方法作用: 获取分组
	 */
	private void getGroupData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The doctor id is read from preferences under "uid" and sent here as "docid"; the create
		// request sends the same value as "doctor_id".
		String doctor_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("docid", doctor_id);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/pcweb/doctor/getGroupsByDocId";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + result);
				// An empty body or invalid JSON gets the same failure toast as a non-"1" code, and
				// the overlay is still dismissed below in every branch.
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					// Builds the parameterized type ModelConsulListC<PatientGroupName> so Gson can
					// fill the generic result list with PatientGroupName objects, which a plain
					// class literal would not allow.
					Type objectType = JsonUtils.getType(ModelConsulListC.class, PatientGroupName.class);
					ModelConsulListC<PatientGroupName> groupsC = new Gson().fromJson(result, objectType);
					if (groupsC == null || !"1".equals(groupsC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					} else {
						List<PatientGroupName> temptlistitem = groupsC.getResult();
						// The header row has fixed id "2298" and is inserted at index 0 ahead of
						// the server groups, so position 0 in the click listener maps to it. For
						// example, a reply with 3 groups gives 4 rows, and indexes 1 to 3 are
						// server groups.
						PatientGroupName patientGroupName = new PatientGroupName();
						patientGroupName.setGroupid("2298");
						patientGroupName.setGroups("添加分组");
						listitem.add(0, patientGroupName);
						// A null or empty result leaves only the header row in the list.
						if (temptlistitem != null && temptlistitem.size() > 0) {
							listitem.addAll(temptlistitem);
						}
						showTopGroupView();
					}
				}
				progressbar.dismiss();
			}

		});
	}

	/**
	 * 
	 * 上方 分组展示listview
	 */
	private void showTopGroupView() {
		// The first load creates the adapter over listitem; later loads reuse it and only notify,
		// which works because listitem stays the same list instance.
		if (patientGroupsListAdapter == null) {
			patientGroupsListAdapter = new PatientGroupsListAdapter(this, listitem);
			listview.setAdapter(patientGroupsListAdapter);
		} else {
			patientGroupsListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加分组的对话框
	 */
	protected void addGroup() {
		final EditText inputGroupName = new EditText(GroupManagementActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(GroupManagementActivity.this);
		builder.setTitle("添加分组").setMessage("请输入新的分组名称").setView(inputGroupName).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String groupname = inputGroupName.getText().toString();
				// An empty name only shows a toast and sends no request.
				if ((TextUtils.isEmpty(groupname))) {
					ToastUtil.showToast(getApplicationContext(), "请输入分组名称！");
				} else {
					addAndDelete(groupname, null, true);
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * 
	 * 添加分组groupname 和删除分组groupid
	 */
	public void addAndDelete(String groupname, String groupid, final boolean isAdd) {
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String doctor_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		String url = "";
		if (isAdd) {
			url = "http://203.0.113.11:8080/online/pcweb/doctor/creatGroupByDocId";
			params.addQueryStringParameter("doctor_id", doctor_id);
			// The new name goes in the form body with a UTF-8 charset so non-ASCII names are
			// encoded; the ids stay in the query string.
			params.addBodyParameter("name", groupname);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		} else {
			url = "http://203.0.113.11:8080/online/pcweb/doctor/delGroupByDocId";
			params.addQueryStringParameter("docid", doctor_id);
			params.addQueryStringParameter("gid", groupid);
		}
		params.addQueryStringParameter("token", getToken());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "处理失败，请检测网络是否异常！");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + result);
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "处理失败");
				} else {
					ResultC resultC = new Gson().fromJson(result, ResultC.class);
					if (resultC == null || !"1".equals(resultC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), "处理失败");
					} else {
						if (isAdd) {
							ToastUtil.showToast(getApplicationContext(), "添加成功");
						} else {
							ToastUtil.showToast(getApplicationContext(), "删除成功");
						}
						// Only a response with code "1" triggers a reload; any failure leaves the
						// current list as it is.
						refreshView();
					}
				}
				progressbar.dismiss();
			}
		});
	}

	/* 刷新view */
	protected void refreshView() {
		// Clearing first is required because getGroupData prepends the header and appends fetched
		// groups to whatever listitem already holds; without it the rows would be duplicated.
		listitem.clear();
		getGroupData();

	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

}
