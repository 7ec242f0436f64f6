/*
 * Composes a new announcement. The user ticks any of three audience checkboxes and types the
 * content, and the 发布 button checks both before posting them with the user id and token. On a code
 * "0" reply it calls refresh() on the host's RefreshListener, then pops itself off the back stack
 * to return to the list. The host must implement RefreshListener, checked in onAttach, and must be
 * an AnnounceActivity, cast in onCreate.
 */
package com.selbevo.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.selbevo.doctor.AnnounceActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.inter.RefreshListener;
import com.selbevo.doctor.myview.CheckBoxSample;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

@SuppressLint("NewApi")
public class AnnounceSendFragment extends BaseFragment {
	public static final String tag = "AnnounceSendFragment";
	/**
	 * Set in onAttach and used after a successful post so the screen behind can reload.
	 */
	private RefreshListener mCallback;
	private AnnounceActivity activity;
	private String imgdata = "";
	private String content = "";
	/**
	 * These flags mirror the three checkboxes. Each click flips both the view and its flag, and
	 * only the flags decide the send range.
	 */
	private boolean checked1 = false;
	private boolean checked2 = false;
	private boolean checked3 = false;
	@ViewInject(R.id.back_button)
	private ImageView back_button;//向左箭头按钮
	@ViewInject(R.id.titleText)
	private TextView title;//页面标题
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;//标题右侧发布
	@ViewInject(R.id.et_content)
	private EditText et_content;//发布内容

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrown with a message naming the activity, so a host without RefreshListener fails
			// at attach time instead of after a post.
			mCallback = (RefreshListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement RefreshListener");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (AnnounceActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.announce_send, container, false);
		ViewUtils.inject(this,view);
		title.setText("发布公告");
		tv_topright.setText("发布");
		back_button.setImageResource(R.drawable.icon_back);
		initView(view);
		
		return view;
	}

	/**
	 * The listeners capture the checkbox views as finals. Each click toggles the view, then
	 * inverts the matching flag, so the view and the flag stay in step only if nothing else
	 * toggles the view.
	 */
	private void initView(View view) {
		final CheckBoxSample check1 = (CheckBoxSample)view.findViewById(R.id.check1);
		final CheckBoxSample check2 = (CheckBoxSample)view.findViewById(R.id.check2);
		final CheckBoxSample check3 = (CheckBoxSample)view.findViewById(R.id.check3);
		check1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check1.toggle();
				if (checked1){
					checked1 = false;
				}else{
					checked1 = true;
				}
			}
		});
		check2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check2.toggle();
				if (checked2){
					checked2 = false;
				}else{
					checked2 = true;
				}
			}
		});
		check3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check3.toggle();
				if (checked3){
					checked3 = false;
				}else{
					checked3 = true;
				}
			}
		});
	}

	@OnClick(value = R.id.back_button)
	private void click_back_button(View v) {// 向左箭头的点击监听事件
		FragmentManager fm = getFragmentManager();
		// Pops the top back stack entry, which returns to the list that AnnounceFragment added
		// before it.
		fm.popBackStack();
	}

	@OnClick(value = R.id.tv_topright)
	private void tv_topright(View v) {// 标题右侧发布的点击监听事件
		content = et_content.getText().toString();
		// The range is checked before the content. With nothing ticked and empty text, only
		// 请选择发送范围 is shown.
		if (!checked1&&!checked2&&!checked3){
			ToastUtil.showToast(getAplicationContext(), "请选择发送范围");
		}else if (TextUtils.isEmpty(content)){
			ToastUtil.showToast(getAplicationContext(), "请填写发布内容");
		}else{
		// Codes join in the fixed order d, b, c, and each of the later two carries a leading
		// comma. All three give "d,b,c", while only check2 and check3 give ",b,c".
		String send_obj = "";
		if (checked1)
			send_obj += "d";
		if (checked2)
			send_obj += ",b";
		if (checked3)
			send_obj += ",c";
		submit(content,send_obj);
	}
	}

	private void submit(String content,String send_obj) {
		activity.progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The content goes in the form body and the other fields go in the query string. The
		// explicit UTF-8 content type applies to that body.
		params.addQueryStringParameter("flag","1");
		params.addQueryStringParameter("uid",SPUtil.getStringValue(getAplicationContext(), "uid"));
		params.addBodyParameter("content",content);
		params.addQueryStringParameter("send_obj",send_obj);
		params.addQueryStringParameter("token",activity.getToken());
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.10:8080/online/pcweb/hzcon/sendContent";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(),"发布失败，请检测网络");
				activity.progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					if (commonC != null && "0".equals(commonC.getCode())) {
						// This branch leaves the overlay to whatever refresh() does; only the
						// failure branches dismiss it here.
						mCallback.refresh();
						FragmentManager fm = getFragmentManager();
						// getFragmentManager() returns null once the fragment is detached, for
						// example if the user left before the reply arrived. In that case the pop
						// is skipped.
						if (fm != null) {
							fm.popBackStack();
						}
						ToastUtil.showToast(activity.getApplicationContext(),"发布成功");
					}else{
						ToastUtil.showToast(activity.getApplicationContext(),"发布失败");
						activity.progressbar.dismiss();
					}
				}else{
					ToastUtil.showToast(activity.getApplicationContext(),"发布失败");
					activity.progressbar.dismiss();
				}
			}
		});
	}

}
