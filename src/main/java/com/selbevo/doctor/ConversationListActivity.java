/*
 * Lists chat conversations from RongIM as plain title rows. conversations and titles are parallel
 * lists filled by refresh. refresh runs on every onResume, so the list reflects chats that changed
 * while another screen was in front. A tap uses the same position to open the matching
 * conversation.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: 融云的会话列表 (首页第三个标签)
 */
public class ConversationListActivity extends BaseActivity {
	@ViewInject(R.id.lv_conversation)
	private ListView lv_conversation;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;

	/**
	 * Replaced wholesale on each refresh; titles is cleared and refilled in the same order, so
	 * positions line up.
	 */
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conversation_list);
		ViewUtils.inject(this);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		lv_conversation.setAdapter(adapter);
		lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = conversations.get(position);
				// Only group and private conversations open a chat; taps on other types do
				// nothing.
				if (c.getConversationType() == Conversation.ConversationType.GROUP) {
					RongIM.getInstance().startGroupChat(ConversationListActivity.this, c.getTargetId(), c.getConversationTitle());
				} else if (c.getConversationType() == Conversation.ConversationType.PRIVATE) {
					RongIM.getInstance().startPrivateChat(ConversationListActivity.this, c.getTargetId(), c.getConversationTitle());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	// 重新读取会话
	private void refresh() {
		conversations = RongIM.getInstance().getConversationList();
		titles.clear();
		for (Conversation c : conversations) {
			titles.add(c.getConversationTitle());
		}
		adapter.notifyDataSetChanged();
		// The empty hint shows exactly when there are no conversations.
		tv_empty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
