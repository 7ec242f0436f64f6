/*
 * Signs a user in and stores the returned session data. onCreate fills the username and password
 * fields from values saved through SPUtil, and the login button checks that both are non-empty
 * before calling login. login posts the credentials. On a response whose code is "0" it saves
 * tokens, ids, profile values and the typed credentials, then opens MainActivity and closes this
 * screen. Any other outcome shows a toast and leaves the screen open, and the progress HUD shown
 * on click is dismissed in both callbacks.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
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
import com.selbevo.doctor.bean.MemberLogin;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.MD5Util;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;

public class LoginActivity extends BaseActivity{
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.et_username)
	private TextView et_username;
	@ViewInject(R.id.et_password)
	private TextView et_password;
	@ViewInject(R.id.get_password)
	private TextView get_password;

	/**
	 * The last field values read by click_login; login and its callback use these fields rather
	 * than the views, so they must be set before login runs.
	 */
	private String username;
	private String password;
	/**
	 * Set in click_login from MD5Util.MD5 of the password; this is the value sent, while the plain
	 * password is what gets saved on success.
	 */
	private String md5password;
	/**
	 * Description text of the last parsed response, shown as the toast when the code is not "0".
	 */
	private String loginresult = "";
	private String login_msg = "";
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// Injection must follow setContentView so the @ViewInject fields resolve and the @OnClick
		// methods bind; the setters below depend on it.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.person_login));

		// These keys are the same ones written after a successful login, so a returning user finds
		// both fields already filled.
		et_username
				.setText(SPUtil.getStringValue(getApplicationContext(),
						"username"));
		et_password
				.setText(SPUtil.getStringValue(getApplicationContext(),
						"password"));
		progressbar = new SVProgressHUD(this);
	}

	/**
	 * 点击登录
	 */
	@OnClick(R.id.login_getin)
	private void click_login(View view) {
		username = et_username.getText().toString();
		password = et_password.getText().toString();
		// Checks run in order, so an empty username is reported even if the password is also
		// empty; only when both are filled is the HUD shown and the request sent.
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showToast(getApplicationContext(), "用户名不能为空！");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(getApplicationContext(), "密码不能为空！");
		} else {
			md5password = MD5Util.MD5(password);
			progressbar.showWithStatus("正在登录...");
			login();
		}

	}

	/**
	 * 点击找回密码
	 */
	@OnClick(R.id.get_password)
	private void click_get_password(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MineFPwdActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 点击获取帐号，注册
	 */
	@OnClick(R.id.get_account)
	private void click_getaccount(View view) {
		Intent intentCount = new Intent();
		intentCount.setClass(getApplicationContext(), RegistStep1Activity.class);
		this.startActivity(intentCount);

	}

	/**
	 * Returning true without adding any items leaves the options menu empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	

	/**
	 * 登录方法
	 */

	private void login() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// All four values go as query-string parameters on a POST; "type" and "app" are always
		// "1".
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("password", md5password);
		params.addQueryStringParameter("app", "1");

		String url = "http://203.0.113.10:8080/online/pcweb/user/login";

		http.send(HttpRequest.HttpMethod.POST, url, params,

		new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(),
						"登录失败，网络错误！");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功");

				// Three outcomes fail with a toast: an empty body, JSON rejected by
				// JsonUtils.isGoodJson, or a code other than "0".
				if (!TextUtils.isEmpty(result)) {
					if (!JsonUtils.isGoodJson(result)) {
						ToastUtil.showToast(getApplicationContext(), "登录失败");
					} else {
						// Gson parses the whole response with this Type into ModelC<MemberLogin>,
						// whose getResult then yields the MemberLogin.
						Type objectType = JsonUtils.getType(ModelC.class,
								MemberLogin.class);
						Gson gson = new Gson();
						ModelC<MemberLogin> memberLoginC = gson.fromJson(
								result, objectType);

						loginresult = memberLoginC.getDescription();

						// Success is only the string code "0"; any other code, for example "1",
						// shows loginresult instead.
						if (memberLoginC != null
								&& "0".equals(memberLoginC.getCode())) {
							// 成功
							MemberLogin memberLogin = memberLoginC.getResult();
							// Each value goes under a fixed key; the username and password keys
							// match those onCreate reads, which is what pre-fills the fields next
							// time.
							SPUtil.setStringValue(getApplicationContext(),
									"rongyun_token",
									memberLogin.getRong_token());
							SPUtil.setStringValue(getApplicationContext(),
									"token", memberLogin.getToken());
							SPUtil.setStringValue(getApplicationContext(),
									"user_sig", memberLogin.getSigKey());
							SPUtil.setStringValue(getApplicationContext(),
									"uid", memberLogin.getUid());
							SPUtil.setStringValue(getApplicationContext(),
									"username", username);
							SPUtil.setStringValue(getApplicationContext(),
									"password", password);
							SPUtil.setStringValue(getApplicationContext(),
									"name", memberLogin.getName());
							SPUtil.setStringValue(getApplicationContext(),
									"a_status", memberLogin.getA_status());
							SPUtil.setStringValue(getApplicationContext(),
									"hospital_id", memberLogin.getHospital_id());
							SPUtil.setStringValue(getApplicationContext(),
									"hospital_name", memberLogin.getHospital_name());
							SPUtil.setStringValue(getApplicationContext(),
									"avatarurl", memberLogin.getImg());

							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), MainActivity.class);
							startActivity(intent);
							// Finishing removes the login screen, so going back from MainActivity
							// does not return here.
							finish();
						} else {
							ToastUtil.showToast(getApplicationContext(),
									loginresult);
						}
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "登录失败");
				}
				// Runs after every branch above, so the HUD closes on success, on a rejected login
				// and on bad data.
				progressbar.dismiss();
			}

		});

	}

}
