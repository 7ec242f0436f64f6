/*
 * Static contact page: onCreate inflates the layout, sets the title and back icon, and the back
 * button closes the screen. All contact details come from the layout resource.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_us);
		ViewUtils.inject(this);
		title.setText("联系我们");
		back_button.setImageResource(R.drawable.icon_back);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
