// Stand-in for the RongCloud IM SDK's conversation screen: a plain chat screen built in code (title, the messages the RongIM stand-in holds for this conversation, an input box and a send button); not the real service.
// Started by RongIM.startPrivateChat / startGroupChat with extras EXTRA_TYPE (ConversationType name) and EXTRA_TARGET_ID.
package io.rong.imkit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends Activity {
	public static final String EXTRA_TYPE = "conversationType";
	public static final String EXTRA_TARGET_ID = "targetId";

	private ConversationType type;
	private String targetId;
	private TextView titleView;
	private LinearLayout messageList;
	private ScrollView scrollView;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String typeName = getIntent().getStringExtra(EXTRA_TYPE);
		type = typeName == null ? ConversationType.PRIVATE : ConversationType.valueOf(typeName);
		targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#f0f0f0"));

		titleView = new TextView(this);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundColor(Color.parseColor("#3cb371"));
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(dp(10), dp(12), dp(10), dp(12));
		root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		scrollView = new ScrollView(this);
		messageList = new LinearLayout(this);
		messageList.setOrientation(LinearLayout.VERTICAL);
		messageList.setPadding(dp(10), dp(6), dp(10), dp(6));
		scrollView.addView(messageList);
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setBackgroundColor(Color.WHITE);
		bottom.setPadding(dp(6), dp(6), dp(6), dp(6));
		input = new EditText(this);
		input.setHint("输入消息");
		bottom.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bottom.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RongIM.getInstance().setShownChat(this);
		RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (RongIM.getInstance().getShownChat() == this) {
			RongIM.getInstance().setShownChat(null);
		}
	}

	boolean shows(Conversation c) {
		return c.getConversationType() == type && c.getTargetId().equals(targetId);
	}

	/** 重新显示标题和消息 */
	void refresh() {
		RongIM im = RongIM.getInstance();
		Conversation c = im.getConversation(type, targetId);
		titleView.setText(title(c));
		messageList.removeAllViews();
		if (c != null) {
			for (Message m : c.getMessages()) {
				TextView line = new TextView(this);
				line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				line.setTextColor(Color.BLACK);
				line.setPadding(0, dp(4), 0, dp(4));
				line.setText(senderName(c, m.getSenderUserId()) + "：" + m.getText());
				messageList.addView(line);
			}
		}
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private void send() {
		String text = input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		RongIM.getInstance().sendMessage(type, targetId, text);
		input.setText("");
		refresh();
	}

	// 单聊用缓存的用户名, 否则用会话标题
	private String title(Conversation c) {
		if (type == ConversationType.PRIVATE) {
			UserInfo info = RongIM.getInstance().getUserInfoFromCache(targetId);
			if (info != null && !TextUtils.isEmpty(info.getName())) {
				return info.getName();
			}
		}
		if (c != null && !TextUtils.isEmpty(c.getConversationTitle())) {
			return c.getConversationTitle();
		}
		return targetId;
	}

	private String senderName(Conversation c, String senderUserId) {
		RongIM im = RongIM.getInstance();
		if (TextUtils.isEmpty(senderUserId) || senderUserId.equals(im.getCurrentUserId())) {
			return "我";
		}
		UserInfo info = im.getUserInfoFromCache(senderUserId);
		if (info != null && !TextUtils.isEmpty(info.getName())) {
			return info.getName();
		}
		if (type == ConversationType.PRIVATE && senderUserId.equals(targetId)) {
			return title(c);
		}
		return senderUserId;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
