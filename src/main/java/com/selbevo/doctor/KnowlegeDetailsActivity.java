/*
 * Shows one knowledge entry. onCreate reads the "searchid" extra, shows a loading HUD and calls
 * getData, which POSTs the token and that id to the server. The reply is parsed as a ModelC
 * holding a KnowlegeDetails. A code of "0" fills the title, date and content views, and any other
 * reply shows a failure toast. Each callback path dismisses the HUD, and onDestroy dismisses it
 * again in case the screen closes first.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.selbevo.doctor.bean.KnowlegeDetails;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;

public class KnowlegeDetailsActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_adddate)
	private TextView tv_adddate;

	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	private SVProgressHUD progressbar;
	/**
	 * Holds the id that KnowlegeSubActivity passes under "searchid". It stays empty when the
	 * intent carries no extras.
	 */
	private String searchid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowlege_details);
		// The @ViewInject fields stay null until this call runs, so title and back_button can only
		// be touched after it.
		ViewUtils.inject(this); // 注入view和事件

		title.setText(getResources().getString(R.string.knowlege_details));

		back_button.setImageResource(R.drawable.icon_back);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchid = bundle.getString("searchid");
		}

		// 显示加载进度
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");

		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the HUD if the screen is closed while the request is still running.
		progressbar.dismiss();
	}

	/**
	 * 加载
	 */
	private void getData() {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("token", getToken());

		params.addQueryStringParameter("id", searchid);

		String url = "http://203.0.113.11:8080/online/pcweb/knowledgeShow/showKnowledgeSecondDetail";
		// 请求服务器
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;

				// Empty or non-JSON bodies are turned away before Gson sees them, so they show the
				// failure toast instead of reaching the parser.
				if (!TextUtils.isEmpty(result)
						&& JsonUtils.isGoodJson(result)) {

					// The generic type from JsonUtils lets Gson read the wrapper's result as a
					// KnowlegeDetails.
					Type type = JsonUtils.getType(ModelC.class,
							KnowlegeDetails.class);
					ModelC<KnowlegeDetails> modelc = new Gson().fromJson(
							result, type);
					// Only code "0" counts as success. Putting the constant first sends a null
					// code to the else branch.
					if (modelc != null && "0".equals(modelc.getCode())) {

						KnowlegeDetails knowlegeDetails = modelc.getResult();
						tv_title.setText(knowlegeDetails.getTitle());
						tv_adddate.setText(knowlegeDetails.getAdddate());
						tv_content.setText(knowlegeDetails.getContent());
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				// Reached after both the success path and the error toasts, so the HUD never stays
				// up after a reply.
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {

		// Closes this screen and returns to the one that opened it.
		finish();
	}
}
