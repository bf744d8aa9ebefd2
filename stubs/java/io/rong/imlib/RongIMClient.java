package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM library, which can't be had here (nor its IM server). The client keeps
 * the state itself, in memory for the process: the connection (a token names its user, in the form
 * "rc-USERID-SECRET" that the app's server stand-in issues; any other token is refused), the connected
 * user's conversations with their messages and unread counts. The IM kit stand-in (io.rong.imkit.RongIM) drives it.
 */
public class RongIMClient {

	private static RongIMClient mSingleton = null;

	/** A fresh client for a new process (RongIM.init). */
	public static void init() {
		mSingleton = new RongIMClient();
	}

	public static RongIMClient getInstance() {
		return mSingleton;
	}

	private String mUserId = null;
	private final LinkedList<Conversation> mConversations = new LinkedList<Conversation>();

	public void connect(final String token, final ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The user id is read from the token itself, which the RongCloud library treats as
				// opaque: "rc-7-x" gives end 4 and user "7"; "rc--x" gives end 3 and is refused,
				// as are null and tokens without the prefix.
				int end = token == null || !token.startsWith("rc-") ? -1 : token.indexOf('-', 3);
				if (end < 4) {
					callback.onError(ConnectCallback.ErrorCode.TOKEN_INCORRECT);
					return;
				}
				String userId = token.substring(3, end);
				if (!userId.equals(mUserId)) {
					// Another user's conversations are dropped rather than kept aside, so
					// connecting as that user again finds none; the RongCloud library keeps each
					// user's history on the device.
					mConversations.clear();
				}
				mUserId = userId;
				callback.onSuccess(userId);
			}
		});
	}

	/** The connected user, or null before a connection. */
	public String getCurrentUserId() {
		return mUserId;
	}

	/** The conversations, the one with the latest message first. */
	public List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(mConversations);
	}

	public Conversation getConversation(ConversationType type, String targetId) {
		for (Conversation c : mConversations) {
			if (c.mType == type && c.mTargetId.equals(targetId)) {
				return c;
			}
		}
		return null;
	}

	/** The conversation with that target, made (empty, last in the list) when there is none. */
	public Conversation obtainConversation(ConversationType type, String targetId) {
		Conversation c = getConversation(type, targetId);
		if (c == null) {
			c = new Conversation(type, targetId);
			mConversations.addLast(c);
		}
		return c;
	}

	/** Stores a message in its conversation, which moves to the top; an unread one counts as such. */
	public void addMessage(Message message, boolean unread) {
		Conversation c = obtainConversation(message.mType, message.mTargetId);
		c.mMessages.add(message);
		if (unread) {
			c.mUnreadCount++;
		}
		mConversations.remove(c);
		mConversations.addFirst(c);
	}

	public void clearMessagesUnreadStatus(ConversationType type, String targetId) {
		Conversation c = getConversation(type, targetId);
		if (c != null) {
			c.mUnreadCount = 0;
		}
	}

	public int getTotalUnreadCount() {
		int count = 0;
		for (Conversation c : mConversations) {
			count += c.mUnreadCount;
		}
		return count;
	}

	public enum ConversationType {
		PRIVATE, CUSTOMER_SERVICE
	}

	public static abstract class ConnectCallback {
		public enum ErrorCode {
			TOKEN_INCORRECT
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public static class UserInfo {
		private final String mUserId;
		private final String mName;

		public UserInfo(String userId, String name, String portraitUri) {
			mUserId = userId;
			// The portrait URI is dropped, whereas the RongCloud UserInfo keeps it for
			// getPortraitUri.
			mName = name;
		}

		public String getUserId() {
			return mUserId;
		}

		public String getName() {
			return mName;
		}
	}

	public static abstract class MessageContent {
		public abstract byte[] encode();
	}

	public static class TextMessage extends MessageContent {
		private final String mContent;

		public TextMessage(String content) {
			mContent = content;
		}

		public String getContent() {
			return mContent;
		}

		@Override
		public byte[] encode() {
			return mContent.getBytes(StandardCharsets.UTF_8);
		}
	}

	public static class Message {
		private final ConversationType mType;
		private final String mTargetId;
		private final String mSenderUserId;
		private final MessageContent mContent;
		private String mExtra = null;

		public Message(ConversationType type, String targetId, String senderUserId, MessageContent content) {
			mType = type;
			mTargetId = targetId;
			mSenderUserId = senderUserId;
			mContent = content;
		}

		public String getTargetId() {
			return mTargetId;
		}

		public String getSenderUserId() {
			return mSenderUserId;
		}

		public MessageContent getContent() {
			return mContent;
		}

		public String getExtra() {
			return mExtra;
		}

		public void setExtra(String extra) {
			mExtra = extra;
		}
	}

	public static class Conversation {
		private final ConversationType mType;
		private final String mTargetId;
		private final List<Message> mMessages = new ArrayList<Message>();
		private String mTitle = null;
		private int mUnreadCount = 0;

		Conversation(ConversationType type, String targetId) {
			mType = type;
			mTargetId = targetId;
		}

		public ConversationType getConversationType() {
			return mType;
		}

		public String getTargetId() {
			return mTargetId;
		}

		public String getConversationTitle() {
			return mTitle;
		}

		public void setConversationTitle(String title) {
			mTitle = title;
		}

		public int getUnreadMessageCount() {
			return mUnreadCount;
		}

		public List<Message> getMessages() {
			return new ArrayList<Message>(mMessages);
		}
	}
}
