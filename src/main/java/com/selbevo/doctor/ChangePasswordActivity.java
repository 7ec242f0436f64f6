/*
 * Lets the signed-in doctor change their password. bt_submit reads the three fields, validates
 * them in a fixed order, replaces the old and new passwords with their MD5 hashes and calls
 * submit. submit posts the hashes together with the doctor id from shared preferences and the
 * token. On a "0" response code it shows the server message and closes the screen.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

/**
 * 
 * @ClassName: ChangePasswordActivity
 * @Description: ChangePasswordActivity
 * 
 */
public class ChangePasswordActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.et_old_pwd)
	private EditText et_old_pwd;//原密码
	@ViewInject(R.id.et_new_pwd)
	private EditText et_new_pwd;//新密码
	@ViewInject(R.id.et_again_pwd)
	private EditText et_again_pwd;//重复密码
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;//提交

	private SVProgressHUD progressbar;
	
	/**
	 * These hold the raw input until validation passes. The old and new values are then
	 * overwritten with their MD5 hashes before submit reads them.
	 */
	private String oldpwd = "";
	private String newpwd = "";
	private String newpwdagain = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.change_pwd));
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
	@OnClick(R.id.bt_submit)
	private void bt_submit(View v) {
		// Re-read from the fields on every press, so a second submit after a failed request hashes
		// the plain text again rather than hashing an existing hash.
		oldpwd = et_old_pwd.getText().toString();
		newpwd = et_new_pwd.getText().toString();
		newpwdagain = et_again_pwd.getText().toString();
		// The length rule on the confirmation field is checked before any emptiness check, so an
		// empty confirmation gets this message. Only the confirmation's length is tested, and the
		// later equality test carries the rule over to the new password.
		if(newpwdagain.length()<8){
			ToastUtil.showToast(getApplicationContext(), "密码不能少于6位！");
		}else if (TextUtils.isEmpty(oldpwd)) {
			ToastUtil.showToast(getApplicationContext(), "原始密码不能为空！");
		}else if (TextUtils.isEmpty(newpwd)) {
			ToastUtil.showToast(getApplicationContext(), "新密码不能为空！");
		}else if (TextUtils.isEmpty(newpwdagain)) {
			ToastUtil.showToast(getApplicationContext(), "确认密码不能为空！");
		}else if (newpwd.equals(newpwdagain)) {
			oldpwd = MD5Util.MD5(oldpwd);
			newpwd = MD5Util.MD5(newpwd);
			submit();
		}else{
			ToastUtil.showToast(getApplicationContext(), "两次密码输入不一致！");
		}
	}
	private void submit(){
		// Dismissed in both callbacks, whatever the result.
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		String doctor_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		// token and new_password travel on the query string, while doc_id and old_password go in
		// the POST body.
		params.addQueryStringParameter("token", getToken());
		params.addBodyParameter("doc_id", doctor_id);
		params.addBodyParameter("old_password", oldpwd);
		params.addQueryStringParameter("new_password", newpwd);
		String url = "http://203.0.113.10:8080/online/pcweb/"
				+ "knowledgeShow/updatePassword";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException exception, String message) {
						ToastUtil.showToast(getApplicationContext(), "修改失败请重试！");
						progressbar.dismiss();
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						Log.i("BaseActivity", "**********************************修改密码获取结果result="
								+ result);
						if (TextUtils.isEmpty(result)
								|| !JsonUtils.isGoodJson(result)) {
							ToastUtil.showToast(getApplicationContext(),
									"修改失败请重试！");
						} else {
							Gson gson = new Gson();
							CommonC commonC = gson.fromJson(result, CommonC.class);
							String description = commonC.getDescription();
							// Code "0" means the change was accepted, and only then does the
							// screen close. Otherwise the server's description is shown and the
							// entered values stay for another try.
							if (commonC != null
									&& "0".equals(commonC.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										description);
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}

						}
						progressbar.dismiss();
					}
				});
	}
}
