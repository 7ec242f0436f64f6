/*
 * Resets a forgotten password using a phone number and an SMS code. Tapping get_code checks that
 * the phone field is not empty, then getsmsCode posts the number, and a reply with code "0" starts
 * a 60-second countdown that locks the button. Tapping submit validates the fields, replaces
 * password with its MD5 hash, and calls submit(), which posts mobile, password, smscode and role
 * and closes the screen on code "0". The click handlers write the phone, password and verifyCode
 * fields, and the request methods read them when they build their parameters.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.MD5Util;
import com.selbevo.doctor.utils.ToastUtil;

public class MineFPwdActivity extends BaseActivity {

	private String flag = "";

	/**
	 * Shared between the click handlers and the request methods; after validation, password holds
	 * the MD5 hash rather than the typed text.
	 */
	private String phone = "";
	private String password = "";
	private String password_again = "";
	private String verifyCode = "";

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.submit)
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_mine_fpwd);
		// Fills every @ViewInject field and binds the @OnClick methods, so title and back_button
		// can only be used after this call.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.getpassword));
		back_button.setImageResource(R.drawable.icon_back);
		// 60000 ms in total with 1000 ms ticks; both time and progressbar must exist before any
		// click handler or callback uses them.
		time = new TimeCount(60000, 1000);
		progressbar = new SVProgressHUD(this);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	@ViewInject(R.id.find_password_again)
	private EditText find_password_again;
	@ViewInject(R.id.find_password)
	private EditText find_password;
	@ViewInject(R.id.phone_num_pwd)
	private EditText phone_num_pwd;
	@ViewInject(R.id.code)
	private EditText code_tv;

	@OnClick(R.id.submit)
	private void click_submit(View view) {
		password = find_password.getText().toString();
		password_again = find_password_again.getText().toString();
		// The regex removes all whitespace, not just the ends; for example "138 0013 8000" becomes
		// "13800138000".
		phone = phone_num_pwd.getText().toString().trim().replaceAll("\\s*",
				"");

		if ("".equals(phone)) {
			ToastUtil.showToast(getApplicationContext(), "手机号不能为空！");
			return;
		}

		// Only the confirmation field's length is checked here; an empty first field is caught
		// below, and a mismatch after that.
		if (password_again.length() < 8) {
			ToastUtil.showToast(getApplicationContext(), "密码不能少于6位！");
		} else {
			if ("".equals(password) || "".equals(password_again)) {
				ToastUtil.showToast(getApplicationContext(), "密码不能为空");
			} else {
				if (password.equals(password_again)) {
					verifyCode = code_tv.getText().toString();
					if (!"".equals(verifyCode)) {
						// Each click rereads the EditText, so a second submit hashes the plain
						// text again rather than the previous hash.
						password = MD5Util.MD5(password);
						submit();
					} else {
						ToastUtil
								.showToast(getApplicationContext(), "短信验证码不能为空");
					}

				} else {
					ToastUtil.showToast(getApplicationContext(), "两次输入的密码不一致");
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	/* 获取验证码 */
	@ViewInject(R.id.get_code)
	private Button get_code;
	private TimeCount time;
	private SVProgressHUD progressbar;

	@OnClick(R.id.get_code)
	private void click_get_code(View view) {
		phone = phone_num_pwd.getText().toString().trim().replaceAll("\\s*",
				"");
		// Only emptiness is checked before the request; the number's format is left to the server.
		checkPhoneNum(phone);
	}

	// 定时器 类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_code.setText("重新获取");
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Sets the button unclickable on every tick, so it stays locked for the whole
			// countdown.
			get_code.setClickable(false);
			// Integer division shows whole seconds; for example, 59500 ms remaining displays
			// "59秒".
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private void checkPhoneNum(String value) {
		if ("".equals(value) || value == null) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号");
			return;
		} else {
			// The request is sent first and the HUD shown right after; each callback path
			// dismisses it.
			getsmsCode();
			progressbar.showWithStatus("正在发送...");
		}
	}

	private void getsmsCode() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("mobile", phone);
		String url = "http://203.0.113.10:8080/online/pcweb/user/getSmsCodes";
		Log.i("BaseActivity", "退出url *************************************" + url + "?rid=");
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException httpException, String message) {
						ToastUtil.showToast(getApplicationContext(), "获取失败，请检测网络是否连接");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", " 获取数据成功      *************************************"
								+ result);
						// The body must be non-empty and pass JsonUtils.isGoodJson before Gson
						// parses it; otherwise a generic failure toast is shown.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							Gson gson = new Gson();
							CommonC common = gson
									.fromJson(result, CommonC.class);
							String response = common.getDescription();
							// Code "0" means success; the server's description is shown in both
							// branches, but only success starts the timer, so after a rejection
							// the button stays clickable.
							if (common != null
									&& "0".equals(common.getCode())) {
								// 获取验证码成功
								ToastUtil.showToast(getApplicationContext(),
										response);
								time.start();
							} else {
								// 获取验证码失败
								ToastUtil.showToast(getApplicationContext(),
										response);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取验证码失败，请重试");
						}

						// Reached after every parse outcome, so the HUD closes whichever toast was
						// shown.
						progressbar.dismiss();
					}

				});
	}

	/* 找回密码方法 */
	private void submit() {
		// The HUD is shown before the request, and every callback path dismisses it.
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", phone);
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("smscode", verifyCode);
		params.addQueryStringParameter("role", "0");
		String url = "http://203.0.113.10:8080/online/pcweb/user/resetPassWord";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException httpException, String message) {
						ToastUtil.showToast(getApplicationContext(), "修改失败，请重试");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", " 获取数据成功      *************************************"
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							Gson gson = new Gson();
							CommonC common = gson
									.fromJson(result, CommonC.class);
							String response = common.getDescription();
							// As with the SMS request, code "0" means success, and the server's
							// description is shown to the user.
							if (common != null
									&& "0".equals(common.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										response);
								// Closes the reset screen only after the server accepts the new
								// password; any other reply keeps the form open for another try.
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										response);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"修改失败，请重试");
						}

						progressbar.dismiss();
					}

				});
	}
}
