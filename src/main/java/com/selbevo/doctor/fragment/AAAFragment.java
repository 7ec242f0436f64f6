/*
 * Inflates the aaa layout and binds the title text and back arrow through xUtils field injection.
 * It then sets the title to 设置备注 and gives the arrow the back icon.
 */
package com.selbevo.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.R;

@SuppressLint("NewApi")
public class AAAFragment extends Fragment {
	@ViewInject(R.id.titleText)
	private TextView title;//标题
	@ViewInject(R.id.back_button)
	private ImageView back_button;//向左箭头按钮

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aaa, container, false);
		// Injection must run before the lines below touch title or back_button. Until it runs,
		// both fields are null and setText would throw.
		ViewUtils.inject(this,view);
		title.setText("设置备注");
		back_button.setImageResource(R.drawable.icon_back);
	return view;
	}
	@OnClick(value = R.id.back_button)
	private void click_back_button(View v){//向左箭头的点击监听事件
		
		
	}
}
