package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RongCloud IM kit, which can't be had here (nor its IM server). It drives the IM
 * client stand-in (io.rong.imlib.RongIMClient, which keeps the state) and shows its own conversation
 * screen (ConversationActivity). No other party can be reached: a message the user sends passes the
 * send listener and is stored; incoming messages come only through receiveMessage (a test's call).
 */
public class RongIM {

	private static RongIM mSingleton = null;

	public static void init(Context context) {
		mSingleton = new RongIM();
		RongIMClient.init();
	}

	public static RongIM getInstance() {
		return mSingleton;
	}

	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		if (mSingleton == null) {
			throw new IllegalStateException("RongIM.init was not called");
		}
		RongIMClient.getInstance().connect(token, callback);
		return mSingleton;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		mSingleton.mUserInfoProvider = provider;
		mSingleton.mCacheUserInfo = isCacheUserInfo;
		mSingleton.mUserInfoCache.clear();
	}

	private GetUserInfoProvider mUserInfoProvider = null;
	private boolean mCacheUserInfo = false;
	private final Map<String, RongIMClient.UserInfo> mUserInfoCache = new HashMap<String, RongIMClient.UserInfo>();
	private OnReceiveMessageListener mReceiveListener = null;
	private OnSendMessageListener mSendListener = null;
	ConversationActivity mShowing = null;

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		mReceiveListener = listener;
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		mSendListener = listener;
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, RongIMClient.ConversationType.PRIVATE, targetId, title);
	}

	public void startCustomerServiceChat(Context context, String targetId, String title) {
		startConversation(context, RongIMClient.ConversationType.CUSTOMER_SERVICE, targetId, title);
	}

	/** Opens the conversation screen on that conversation (made when there is none yet). */
	public void startConversation(Context context, RongIMClient.ConversationType type, String targetId, String title) {
		RongIMClient.Conversation c = RongIMClient.getInstance().obtainConversation(type, targetId);
		if (title != null && title.length() > 0) {
			c.setConversationTitle(title);
		}
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra(ConversationActivity.EXTRA_TYPE, type.name());
		intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public int getTotalUnreadCount() {
		return RongIMClient.getInstance().getTotalUnreadCount();
	}

	/** The user's info: from the cache, else from the app's provider (cached when caching is on). */
	public RongIMClient.UserInfo getUserInfo(String userId) {
		RongIMClient.UserInfo info = mUserInfoCache.get(userId);
		if (info == null && mUserInfoProvider != null) {
			info = mUserInfoProvider.getUserInfo(userId);
			if (info != null && mCacheUserInfo) {
				mUserInfoCache.put(userId, info);
			}
		}
		return info;
	}

	/** Sends as the connected user: the send listener may change or drop (null) the message. */
	public RongIMClient.Message sendMessage(RongIMClient.ConversationType type, String targetId,
			RongIMClient.MessageContent content) {
		RongIMClient client = RongIMClient.getInstance();
		if (client.getCurrentUserId() == null) {
			return null;
		}
		RongIMClient.Message message = new RongIMClient.Message(type, targetId, client.getCurrentUserId(), content);
		if (mSendListener != null) {
			message = mSendListener.onSent(message);
		}
		if (message != null) {
			client.addMessage(message, false);
		}
		return message;
	}

	/**
	 * The stand-in source of incoming messages: one from senderId arrives in the conversation with
	 * targetId. Unread unless its conversation screen is showing; the receive listener is told.
	 */
	public RongIMClient.Message receiveMessage(RongIMClient.ConversationType type, String targetId,
			String senderId, RongIMClient.MessageContent content, String extra) {
		RongIMClient client = RongIMClient.getInstance();
		if (client.getCurrentUserId() == null) {
			return null;
		}
		RongIMClient.Message message = new RongIMClient.Message(type, targetId, senderId, content);
		message.setExtra(extra);
		client.addMessage(message, mShowing == null || !mShowing.shows(type, targetId));
		if (mShowing != null) {
			mShowing.refresh();
		}
		if (mReceiveListener != null) {
			// left is always 0 because messages arrive one at a time here; in the RongCloud kit it
			// counts the messages of the same batch still to come.
			mReceiveListener.onReceived(message, 0);
		}
		return message;
	}

	public interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}

	public interface OnSendMessageListener {
		RongIMClient.Message onSent(RongIMClient.Message message);
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}
}
