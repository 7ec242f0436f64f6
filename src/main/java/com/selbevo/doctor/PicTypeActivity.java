/*
 * Lists the photo types for one patient and leads on to the photos of a chosen type. Every
 * onResume empties the list, refreshes the adapter and fetches the types again by patient id and
 * token. Tapping a row opens PicListActivity with the patient id and the type id read from the
 * row; the top-right button opens PicUploadActivity for the same patient. initView binds or
 * refreshes the adapter and closes the HUD, and both HTTP callbacks end by calling it.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.selbevo.doctor.adapter.PictypeAdapter;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.bean.Pictype;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片类型界面
 */
public class PicTypeActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.iv_topright)
	private ImageView iv_topright;
	@ViewInject(R.id.lv_type)
	private ListView lv_type;
	private SVProgressHUD progressbar;
	private PictypeAdapter pictypeAdapter = null;// 自定义适配器
	/**
	 * Shared with the adapter and changed only in place through clear and addAll, so
	 * notifyDataSetChanged reflects it.
	 */
	private List<Pictype> listitem = new ArrayList<Pictype>();
	/**
	 * Forwarded to both PicListActivity and PicUploadActivity; a missing extra key leaves it null.
	 */
	private String patientid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.pic_type_list);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras(); //获取传递过来的数据
		if (bundle != null) {
			patientid = bundle.getString("patientid");
		}

		title.setText("照片类型");
		back_button.setImageResource(R.drawable.icon_back);
		iv_topright.setImageResource(R.drawable.add_patient);
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	protected void onResume() {
		super.onResume();
		listitem.clear();
		// The adapter is null on the first resume; afterwards the notify empties the visible list
		// while the new request runs.
		if (pictypeAdapter != null) {
			pictypeAdapter.notifyDataSetChanged();
		}
		// The first load also happens here, since onResume follows onCreate, and coming back from
		// a list or upload screen reloads the types.
		getData();
	}
	
	// 初始化监听事件
		private void initEvent() {
			lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
					// The type id is the text of a view in the row, so the row layout must contain
					// tv_id.
					String typeid = (String) tv_id.getText();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							PicListActivity.class);// 创建意图
					intent.putExtra("patientid", patientid);
					intent.putExtra("type", typeid);
					startActivity(intent);// 跳转
				}
			});

		}
	
	// 获取服务器照片类型列表
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", patientid);
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getImageType";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						// Still calls initView, so the adapter gets bound and the HUD closes even
						// when the request fails.
						initView();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								Type objectType = JsonUtils.getType(ModelListC.class,
										Pictype.class);
								ModelListC<Pictype> modelc = new Gson()
										.fromJson(result, objectType);
								if (modelc != null
										&& "0".equals(modelc.getCode())) {
									List<Pictype> temptlistitem = modelc
											.getResult();
									if (temptlistitem != null && temptlistitem.size() > 0) {
										listitem.addAll(temptlistitem);
									} else {
										ToastUtil.showToast(
												getApplicationContext(),
												"没有数据啦！");
									}
								} else {
									ToastUtil
											.showToast(getApplicationContext(),
													"获取数据失败");
								}
							}
						}
						// Reached for every successful HTTP response, whatever its body held.
						initView();
					}
				});

	}

	private void initView() {
		if (pictypeAdapter == null) {
			pictypeAdapter = new PictypeAdapter(this, listitem);// 创建适配器实例对象
			lv_type.setAdapter(pictypeAdapter);// 适配器与视图绑定
		} else {
			pictypeAdapter.notifyDataSetChanged();// 视图更新
		}
		// The HUD is shown only in onCreate, so on later resumes this dismiss has nothing new to
		// hide.
		progressbar.dismiss();
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	/**
	 * The handler shares the name iv_topright with the field; Java keeps method and field names
	 * apart.
	 */
	@OnClick(R.id.iv_topright)
	private void iv_topright(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PicUploadActivity.class);// 创建意图
		intent.putExtra("patientid", patientid);
		startActivity(intent);// 跳转
	}
}
