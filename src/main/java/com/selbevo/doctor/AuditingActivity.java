/*
 * Shows the audit screen with a title and a back button; tapping the call row dials a fixed number
 * with ACTION_CALL, and the back button closes the screen.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 审核Activity
 */
public class AuditingActivity extends BaseActivity{
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	private SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auditing);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick handlers, so it
		// must run after setContentView and before title or back_button are used.
		ViewUtils.inject(this);
		
		title.setText(getResources().getString(R.string.audit));
		back_button.setImageResource(R.drawable.icon_back);
		
	}
	/**
	 * 拨打电话
	 * @param v
	 */
	@OnClick(R.id.ll_calling)
	private void ll_calling(View v)
	{
		// ACTION_CALL places the call at once rather than opening the dialer, and needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400 123 4567"));
		startActivity(intent);
	}
	/**
	 * 点击后退按钮
	 * @param v
	 * @return void
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
	
}
