package com.selbevo.doctor;

import android.app.Activity;

import com.selbevo.doctor.utils.SPUtil;

/**
 * Base of the app's screens: gives the saved login token.
 */
public class BaseActivity extends Activity {

	/**
	 * 登录后保存的token
	 */
	public String getToken() {
		return SPUtil.getStringValue(getApplicationContext(), "token");
	}
}
