// Stand-in for the RongCloud IM SDK's RongIM (IMKit entry point): connect, user info provider and cache, unread-count listener, private and group chats kept in memory and shown in the plain ConversationActivity (not the real service).
// No cloud: connect succeeds for any non-empty token and reports the token itself as the user id.
// To drive it (tests, the program): getConversationList(), getConversation(type, id), receiveMessage(type, targetId, senderUserId, text)
// (an incoming message: unread count +1, listener notified, provider asked for an unknown sender), getTotalUnreadCount(), getCurrentUserId(), reset().
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
	private static final String TAG = "RongIM";

	private static RongIM instance = new RongIM();
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;

	private String currentUserId;
	private boolean newComingMessageIcon;
	private boolean unreadMessageIcon;
	private OnReceiveUnreadCountChangedListener unreadCountListener;
	private ConversationType[] unreadCountTypes = new ConversationType[0];
	// 最近的会话在前
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	// 正在显示的聊天界面
	private ConversationActivity shownChat;

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	public static RongIM getInstance() {
		return instance;
	}

	/** 连接: 结果在主线程回调 */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					instance.currentUserId = null;
					if (callback != null) {
						callback.onTokenIncorrect();
					}
				} else {
					instance.currentUserId = token;
					if (callback != null) {
						callback.onSuccess(token);
					}
				}
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	/** 清空全部状态 (测试之间) */
	public static void reset() {
		instance = new RongIM();
		userInfoProvider = null;
		cacheUserInfo = false;
	}

	public void enableNewComingMessageIcon(boolean enable) {
		newComingMessageIcon = enable;
	}

	public void enableUnreadMessageIcon(boolean enable) {
		unreadMessageIcon = enable;
	}

	/** 监听这些类型会话的未读数, 注册时即回调当前的未读数 */
	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, ConversationType... types) {
		unreadCountListener = listener;
		unreadCountTypes = types == null ? new ConversationType[0] : types;
		notifyUnreadCount();
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, ConversationType.GROUP, targetGroupId, title);
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		if (userInfo == null || userInfo.getUserId() == null) {
			return;
		}
		userInfoCache.put(userInfo.getUserId(), userInfo);
		// 单聊会话没有标题时用用户名
		Conversation c = getConversation(ConversationType.PRIVATE, userInfo.getUserId());
		if (c != null && !TextUtils.isEmpty(userInfo.getName())
				&& (TextUtils.isEmpty(c.getConversationTitle()) || c.getConversationTitle().equals(c.getTargetId()))) {
			c.setConversationTitle(userInfo.getName());
		}
		refreshShownChat();
	}

	public void disconnect() {
		currentUserId = null;
	}

	/** 连接后的用户id, 未连接为null */
	public String getCurrentUserId() {
		return currentUserId;
	}

	/** 全部会话, 最近的在前 */
	public List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(conversations);
	}

	public Conversation getConversation(ConversationType type, String targetId) {
		for (Conversation c : conversations) {
			if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
				return c;
			}
		}
		return null;
	}

	/** 缓存中的用户信息, 没有为null */
	public UserInfo getUserInfoFromCache(String userId) {
		return userId == null ? null : userInfoCache.get(userId);
	}

	/** 注册了监听的会话类型的未读总数 */
	public int getTotalUnreadCount() {
		int count = 0;
		for (Conversation c : conversations) {
			for (ConversationType type : unreadCountTypes) {
				if (c.getConversationType() == type) {
					count += c.getUnreadMessageCount();
				}
			}
		}
		return count;
	}

	/** 收到一条消息: 未读数加一并通知监听, 发送者没有缓存时向UserInfoProvider要 */
	public void receiveMessage(ConversationType type, String targetId, String senderUserId, String text) {
		UserInfo sender = findUserInfo(senderUserId);
		Conversation c = getConversation(type, targetId);
		if (c == null) {
			String title = targetId;
			if (type == ConversationType.PRIVATE && sender != null && !TextUtils.isEmpty(sender.getName())) {
				title = sender.getName();
			}
			c = new Conversation(type, targetId, title);
		}
		c.getMessages().add(new Message(senderUserId, text, System.currentTimeMillis()));
		toFront(c);
		if (shownChat != null && shownChat.shows(c)) {
			shownChat.refresh();
		} else {
			c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
			notifyUnreadCount();
		}
	}

	/** 自己发一条消息 (聊天界面) */
	public Message sendMessage(ConversationType type, String targetId, String text) {
		Conversation c = getConversation(type, targetId);
		if (c == null) {
			c = new Conversation(type, targetId, targetId);
		}
		Message message = new Message(currentUserId == null ? "" : currentUserId, text, System.currentTimeMillis());
		c.getMessages().add(message);
		toFront(c);
		return message;
	}

	public void clearMessagesUnreadStatus(ConversationType type, String targetId) {
		Conversation c = getConversation(type, targetId);
		if (c != null && c.getUnreadMessageCount() > 0) {
			c.setUnreadMessageCount(0);
			notifyUnreadCount();
		}
	}

	void setShownChat(ConversationActivity chat) {
		shownChat = chat;
	}

	ConversationActivity getShownChat() {
		return shownChat;
	}

	private void startConversation(Context context, ConversationType type, String targetId, String title) {
		if (context == null || TextUtils.isEmpty(targetId)) {
			Log.w(TAG, "startConversation: no context or empty targetId");
			return;
		}
		Conversation c = getConversation(type, targetId);
		if (c == null) {
			c = new Conversation(type, targetId, TextUtils.isEmpty(title) ? targetId : title);
		} else if (!TextUtils.isEmpty(title)) {
			c.setConversationTitle(title);
		}
		toFront(c);
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra(ConversationActivity.EXTRA_TYPE, type.name());
		intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private UserInfo findUserInfo(String userId) {
		UserInfo info = getUserInfoFromCache(userId);
		if (info == null && userId != null && userInfoProvider != null) {
			info = userInfoProvider.getUserInfo(userId);
			if (info != null && cacheUserInfo) {
				userInfoCache.put(userId, info);
			}
		}
		return info;
	}

	private void toFront(Conversation c) {
		conversations.remove(c);
		conversations.add(0, c);
	}

	private void notifyUnreadCount() {
		final OnReceiveUnreadCountChangedListener listener = unreadCountListener;
		if (listener == null) {
			return;
		}
		final RongIM self = this;
		post(new Runnable() {
			@Override
			public void run() {
				if (self.unreadCountListener == listener) {
					listener.onMessageIncreased(self.getTotalUnreadCount());
				}
			}
		});
	}

	private void refreshShownChat() {
		if (shownChat != null) {
			shownChat.refresh();
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
