/*
 * Shows one photo group by posting the "group_img" extra with the login token to a details
 * endpoint, then filling the title, type and creation-time texts and a grid of images from the
 * reply. Tapping an image opens ViewPagerActivity with the whole image list and the tapped
 * position. The progress HUD opened in onCreate is dismissed on failure and after every successful
 * response, whatever its content.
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
import com.selbevo.doctor.adapter.PicGvAdapter;
import com.selbevo.doctor.bean.ModelConsulC;
import com.selbevo.doctor.bean.PicDetails;
import com.selbevo.doctor.myview.MyGridView;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片详情界面
 */
public class PicDetailsActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	@ViewInject(R.id.tv_create_time)
	private TextView tv_create_time;
	@ViewInject(R.id.gv_pic)
	private MyGridView gv_pic;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private SVProgressHUD progressbar;
	private String group_img;
	/**
	 * Replaced by the server's list on a successful load; the click listener reads this field at
	 * tap time, so a tap before loading passes the empty starting list.
	 */
	private List<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.pic_details);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras(); //获取传递过来的数据
		if (bundle != null) {
			// Left null when the activity is started without extras.
			group_img = bundle.getString("group_img");
		}
		title.setText("详情");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		getData();
		initEvent();
	}

	// 初始化监听事件
	private void initEvent() {
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PicDetailsActivity.this,ViewPagerActivity.class);
				// ViewPagerActivity receives the list under "piclist" and the start index under
				// "item".
				intent.putExtra("piclist", (Serializable) picList);
				Bundle bundle = new Bundle();
				bundle.putInt("item", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	// 获取服务器照片详情
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sent as query-string parameters even though the request method is POST.
		params.addQueryStringParameter("group_img", group_img);
		params.addQueryStringParameter("token", getToken());

		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getImgInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "获取用药记录信息失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "照片详情数据*******************result="
								+ result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// The Type from JsonUtils.getType, built from ModelConsulC and
								// PicDetails, tells Gson what to build the wrapper and its result
								// as.
								Type objectType = JsonUtils.getType(ModelConsulC.class,
										PicDetails.class);
								ModelConsulC<PicDetails> pic = new Gson()
										.fromJson(result, objectType);
								String description = pic.getMessage();
								// This endpoint signals success with code "1", while the list and
								// type screens check for "0"; any other code shows the server's
								// message as a toast.
								if (pic != null && "1".equals(pic.getCode())) {
									picList = pic.getResult().getImages();
									PicDetails picDetails = pic.getResult();
									// Header texts are filled even when the image list turns out
									// empty.
									showOtherView(picDetails);
									if (picList != null && picList.size() > 0) {
										showGvView();
									} else {
										ToastUtil.showToast(
												getApplicationContext(),
												"暂无数据");
									}
								} else {
									ToastUtil.showToast(getApplicationContext(),
											description);
								}
							}
						}
						// Runs for every successful HTTP response, so the HUD is also closed for
						// empty or non-JSON bodies.
						progressbar.dismiss();
					}
				});

	}

	protected void showOtherView(PicDetails picDetails) {
		tv_title.setText(picDetails.getTitle());
		tv_type.setText("类型：" + picDetails.getType());
		tv_create_time.setText(picDetails.getCreate_time());

	}

	protected void showGvView() {
		// A new adapter is bound on each call; a load calls this once, with the list just
		// received.
		PicGvAdapter picGvAdapter = new PicGvAdapter(this, picList);
		gv_pic.setAdapter(picGvAdapter);
	}

	/**
	 * Bound by ViewUtils.inject in onCreate through the xUtils click annotation.
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
