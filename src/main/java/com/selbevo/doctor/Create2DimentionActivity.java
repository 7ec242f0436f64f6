/*
 * Builds a QR code for the signed-in user and shows it in an image view. onCreate inflates the
 * layout, injects the annotated views, sets the title and back icon, and shows a progress overlay
 * before calling initView. initView reads the stored uid, encodes a page address carrying it as
 * the id query parameter into a 500 by 500 bitmap, sets the bitmap and dismisses the overlay.
 */
package com.selbevo.doctor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.utils.Encoder;
import com.selbevo.doctor.utils.SPUtil;

/**
 * 医生的二维码
 *
 */
public class Create2DimentionActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.iv_2dimention)
	private ImageView iv_2dimention;		//二维码图片
	private SVProgressHUD progressbar;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示窗口标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.create2dimention);
		// ViewUtils.inject fills the @ViewInject fields and wires the @OnClick methods, so it must
		// run after setContentView and before any injected field is used.
		ViewUtils.inject(this);
		
		
		title.setText(getResources().getString(R.string.my2dimention));
		
		back_button.setImageResource(R.drawable.icon_back);
		
		progressbar = new SVProgressHUD(this);
		// initView dismisses this overlay once the bitmap has been set.
		progressbar.showWithStatus("\u6b63\u5728\u751f\u6210...");
		
		initView();
	}


	private void initView() {

		// A null uid would be appended to the address as the text null by string concatenation.
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		
		// 生成二维码
		Encoder encoder = new Encoder.Builder()
				.setBackgroundColor(0x00ffffff) // 二维码背景
				.setCodeColor(Color.BLACK) // 二维码
				.setOutputBitmapWidth(500) // 位图宽度
				.setOutputBitmapHeight(500) // 位图高度
				.setOutputBitmapPadding(0) // 位图内边距
				.build();
		// The builder above uses an ARGB background whose alpha is 0, so only the black modules
		// are opaque, with no padding around the 500 by 500 code.
		Bitmap twoDimentionImage = encoder.encode("http://www.doctor-app.example/other/docter_info.html?id="+uid);
		iv_2dimention.setImageBitmap(twoDimentionImage);
		
		progressbar.dismiss();
	}


	
	/**
	 * 返回
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		// finish closes this screen and returns to the previous one.
		finish();
	}
	

}
