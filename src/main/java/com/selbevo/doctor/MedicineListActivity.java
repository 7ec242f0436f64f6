/*
 * Shows medicine items in one of two modes chosen by the "isSearch" extra. With "1" the search bar
 * appears and nothing loads until tv_search submits a keyword; otherwise the list loads at once
 * for the "medicineCategoryId" extra. getMedicinList posts a form-encoded request to the keyword
 * or the category endpoint, parses the JSON array into MedicineItem objects and appends them to
 * the shared list. showMedicineListview then binds or refreshes the adapter over that list.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.MedicineListAdapter;
import com.selbevo.doctor.bean.MedicineItem;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MedicineListActivity extends BaseActivity {
	@ViewInject(R.id.lv_medicine)
	private ListView lv_medicine;
	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;
	@ViewInject(R.id.et_keyword)
	private EditText et_keyword;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	private MedicineListAdapter medicineListAdapter;
	private SVProgressHUD progressbar;

	/**
	 * Set by tv_search and read by getMedicinList when in search mode.
	 */
	private String keyword = "";
	private String medicineCategoryId = "";
	/**
	 * Defaults to "0", so a launch without extras loads by category with an empty id.
	 */
	private String isSearch = "0";
	/**
	 * The adapter is given this same list object and results are appended to it, so a new search
	 * must clear it first, as tv_search does.
	 */
	private List<MedicineItem> list = new ArrayList<MedicineItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medicine_list);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		// Both extras are read only when the intent carries a bundle; otherwise the defaults above
		// stay.
		if (bundle != null) {
			medicineCategoryId = bundle.getString("medicineCategoryId");
			isSearch = bundle.getString("isSearch");
		}

		title.setText(getResources().getString(R.string.medicine_list));
		back_button.setImageResource(R.drawable.icon_back);

		progressbar = new SVProgressHUD(this);
		if (isSearch.equals("1")) {
			ll_searchbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.showWithStatus("正在加载...");
			getMedicinList();
		}

	}

	private void getMedicinList() {
		String url;
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The mode decides both the body parameter name, "keyword" or "id", and the endpoint; both
		// requests use a UTF-8 form-encoded body.
		if (isSearch.equals("1")) {
			params.addBodyParameter("keyword", keyword);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			url = "http://203.0.113.10:8080/eshop/shop/getProFromKeyWord";
		} else {
			params.addBodyParameter("id", medicineCategoryId);
			Log.i("BaseActivity", "**************medicineCategoryId="
					+ medicineCategoryId);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			url = "http://203.0.113.10:8080/eshop/shop/getProFromCode";
		}

		http.send(HttpRequest.HttpMethod.POST, url, params,

		new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "网络失败");
				progressbar.dismiss();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "**************result=" + result);
				if (!TextUtils.isEmpty(result)) {
					if (!JsonUtils.isGoodJson(result)) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					} else {
						// The anonymous TypeToken subclass keeps the generic type
						// ArrayList<MedicineItem>, so Gson builds MedicineItem elements rather
						// than generic maps.
						Type listType = new TypeToken<ArrayList<MedicineItem>>() {
						}.getType();
						Gson gson = new Gson();
						List<MedicineItem> temptlist = gson.fromJson(result,
								listType);

						// An empty array still refreshes the view, so after a cleared search the
						// list shows empty before the toast.
						if (temptlist != null && temptlist.size() > 0) {
							list.addAll(temptlist);
							showMedicineListview();
						} else {
							showMedicineListview();
							ToastUtil.showToast(getApplicationContext(),
									"暂无数据");
						}
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}

				// Runs after every branch above, so the HUD closes whatever the response held.
				progressbar.dismiss();
			}

		});
	}
	
	private void showMedicineListview() {
		// The adapter is created on the first result; later calls only notify it, which works
		// because the list is changed in place and never replaced.
		if (medicineListAdapter == null) {
			medicineListAdapter = new MedicineListAdapter(this, list);
			lv_medicine.setAdapter(medicineListAdapter);
		} else {
			medicineListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 返回按钮
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	/**
	 * 搜索查询
	 */
	@OnClick(R.id.tv_search)
	private void tv_search(View view) {
		// An empty keyword only shows a toast and keeps the current rows; otherwise the list is
		// cleared first so new results replace the old ones.
		keyword = et_keyword.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(getApplicationContext(), "请输入查询关键字！");
		} else {
			list.clear();
			progressbar.showWithStatus("正在查询...");
			getMedicinList();
		}

	}

}
