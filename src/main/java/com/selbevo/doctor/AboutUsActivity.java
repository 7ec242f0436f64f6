/*
 * Shows one of several read-only text pages in a WebView, chosen by the "type" extra of the
 * launching intent. onCreate sets the title, then picks either a built-in text or the
 * "web_content" extra. Built-in texts and version-update notes are escaped and shown as plain
 * text. Any other type loads web_content as raw HTML. The back button only finishes the activity.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 内容页：type 1 使用介绍，2 版本更新(web_content 为新版本说明)，3 关于我们，4 注册协议，5 轮播图内容(web_content)
 */
public class AboutUsActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.wv_content)
	private WebView wv_content;

	/**
	 * Built-in texts for types 1, 3 and 4; their newlines become line breaks when rendered below.
	 */
	private static final String TEXT_GUIDE = "欢迎使用医生端。\n在首页可以查看和管理您的患者、签约请求和预约；"
			+ "在会诊页可以处理会诊邀请、查看会诊记录和填写会诊报告；在消息页可以和患者交流；"
			+ "在我的页面可以修改个人资料、设置签约价格和查看钱包。";
	private static final String TEXT_ABOUT = "医生端是为医生提供的患者管理与远程诊疗工具。\n"
			+ "医生可以在这里管理签约患者、查看病历和血压记录、发起会诊和视频通话，为患者提供持续的健康服务。";
	private static final String TEXT_AGREEMENT = "注册协议\n1. 注册用户须为具有执业资格的医生，并保证所填信息真实、准确。\n"
			+ "2. 用户应妥善保管账号和密码，因个人原因造成的损失由用户自行承担。\n"
			+ "3. 用户须保护患者隐私，不得泄露在平台上获得的患者信息。\n"
			+ "4. 平台有权对违反本协议的账号进行限制或注销。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		ViewUtils.inject(this);
		back_button.setImageResource(R.drawable.icon_back);

		// These defaults cover a launch without extras; getString can still return null, which the
		// equals checks below treat as no match.
		String type = "";
		String web_content = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			web_content = bundle.getString("web_content");
		}
		String text;
		if ("1".equals(type)) {
			title.setText("使用介绍");
			text = TEXT_GUIDE;
		} else if ("2".equals(type)) {
			title.setText("版本更新");
			// Version notes come from the caller and are escaped like the built-in texts, so any
			// markup in them appears literally.
			text = web_content;
		} else if ("3".equals(type)) {
			title.setText("关于我们");
			text = TEXT_ABOUT;
		} else if ("4".equals(type)) {
			title.setText("注册协议");
			text = TEXT_AGREEMENT;
		} else {
			title.setText("详情");
			// A null text sends control to the raw-HTML branch below, where web_content is
			// rendered as markup.
			text = null;
		}
		// Escaping runs before newlines are replaced, so "a<b\nc" becomes "a&lt;b<br/>c": the
		// bracket shows literally and the inserted line break still renders.
		if (text != null) {
			// 纯文本转成html显示
			String html = "<html><body style=\"padding:8px;line-height:1.6;\">"
					+ TextUtils.htmlEncode(text).replace("\n", "<br/>") + "</body></html>";
			wv_content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else if (!TextUtils.isEmpty(web_content)) {
			// Reached for type 5 and unknown types; if web_content is null or empty, the WebView
			// is left blank.
			wv_content.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
