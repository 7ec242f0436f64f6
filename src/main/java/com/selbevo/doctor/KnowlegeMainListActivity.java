/*
 * Builds the knowledge category tree as one flat list. getData POSTs the token, and the reply is
 * parsed as a ModelListC of KnowlegeLibMain. Each top-level entry and its children are then
 * appended to listitem in order: parents are tagged PARENT with their parent_id, and children are
 * tagged CHILD with their sort_id. showview hands that flat list to KnowlegeLibMainAdapter.
 * Tapping any row reads the id shown in its tv_id view and opens KnowlegeSubActivity with it as
 * "searchid".
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.selbevo.doctor.adapter.KnowlegeLibMainAdapter;
import com.selbevo.doctor.bean.KnowlegeItem;
import com.selbevo.doctor.bean.KnowlegeLibMain;
import com.selbevo.doctor.bean.KnowlegeLibMainSub;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KnowlegeMainListActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.lv_main)
	private ListView lv_main;

	private SVProgressHUD progressbar;
	private final static String TAG = "KnowlegeMainListActivity";
	/**
	 * Filled only by getData, in display order, with each parent directly followed by its own
	 * children.
	 */
	private List<KnowlegeItem> listitem = new ArrayList<KnowlegeItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowlege_main);
		ViewUtils.inject(this); // 注入view和事件

		title.setText(getResources().getString(R.string.knowlege_main));

		back_button.setImageResource(R.drawable.icon_back);

		// 显示加载进度
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");

		getData();
		// getData only starts an asynchronous request, so this listener is attached before any
		// rows exist. It needs no data of its own because it reads the id from the tapped row.
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}

	private void initEvent() {
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The id is taken from the row's tv_id text rather than from listitem by position.
				// It therefore depends on the adapter writing each item's id into that view.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String searchid = tv_id.getText().toString();

				Log.i(TAG, " *************************************seachid="
						+ searchid);

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						KnowlegeSubActivity.class);
				// Parent and child rows are handled alike. A parent row passes its parent_id and a
				// child row passes its sort_id, and KnowlegeSubActivity sends the value as
				// sort_id.
				intent.putExtra("searchid", searchid);
				startActivity(intent);
			}

		});
	}

	/**
	 * 加载
	 */
	private void getData() {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("token", getToken());

		String url = "http://203.0.113.11:8080/online/pcweb/knowledgeShow/showKnowledgeTree";
		// 请求服务器
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The HUD is dismissed before the toast here, while onSuccess dismisses it last.
				// Either order leaves it hidden.
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;

				// Logs the raw reply body.
				Log.i(TAG, "进入登陆线程   获取数据成功      *************************************"
						+ result);

				if (!TextUtils.isEmpty(result)
						&& JsonUtils.isGoodJson(result)) {

					Type type = JsonUtils.getType(ModelListC.class,
							KnowlegeLibMain.class);
					ModelListC<KnowlegeLibMain> modelc = new Gson().fromJson(
							result, type);
					if (modelc != null && "0".equals(modelc.getCode())) {

						List<KnowlegeLibMain> listmain = modelc.getResult();
						// A null or empty result list adds no rows and never calls showview. No
						// toast is shown either, so the list simply stays blank, and the HUD is
						// still dismissed below.
						if (listmain != null && listmain.size() > 0) {

							for (int i = 0; i < listmain.size(); i++) {
								KnowlegeLibMain main = listmain.get(i);

								KnowlegeItem item = new KnowlegeItem();
								// Example: a reply with entry A whose children are B and C yields
								// listitem A (PARENT, A's parent_id), B (CHILD, B's sort_id), C
								// (CHILD, C's sort_id).
								item.type = KnowlegeItem.PARENT;
								item.name = main.getName();
								item.id = main.getParent_id();
								listitem.add(item);

								List<KnowlegeLibMainSub> listChild = main
										.getChildren();
								if (listChild != null && listChild.size() > 0) {

									for (int j = 0; j < listChild.size(); j++) {
										KnowlegeLibMainSub child = listChild
												.get(j);

										KnowlegeItem childItem = new KnowlegeItem();
										childItem.type = KnowlegeItem.CHILD;
										childItem.name = child.getName();
										childItem.id = child.getSort_id();
										listitem.add(childItem);
									}
								}
							}

							// Called once, after every entry and child has been flattened.
							showview();
						}

					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 展示数据列表
	 */
	private void showview() {

		Log.i(TAG, "获取数据列表*************************************listitem="
				+ listitem);
		// A new adapter is built on each call over the shared listitem.
		lv_main.setAdapter(new KnowlegeLibMainAdapter(this, listitem));

	}

	/**
	 * 返回
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {

		finish();
	}
}
