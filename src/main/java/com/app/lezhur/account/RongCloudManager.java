/*
 * Connects the chat client on demand and opens chat screens once connected. Each start method, if
 * not yet connected, shows a non-cancelable progress dialog, stores its action in mRunnable, asks
 * AccountManager for an account and connects with that account's chat token. On success the stored
 * action runs once, user info and message listeners are installed and the dialog closes. Any
 * failure along the way only closes the dialog. Known users live in an in-memory list that answers
 * the client's user info lookups.
 */
package com.app.lezhur.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.lezhur.LeZhurApp;
import com.app.lezhur.domain.Dresser;
import com.app.lezhur.domain.web.LzStore;
import com.app.lezhur.rongyun.ConversationListActivity;
import com.app.lezhur.ui.general.LzProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.LinkedList;
import java.util.List;

public class RongCloudManager implements Account.RongCloudTokenListener, Account.LoginListener,
		RongIM.OnReceiveMessageListener {

	private static RongCloudManager mSingleton = null;

	/**
	 * Created on first use, so no startup call is needed.
	 */
	public static RongCloudManager get() {
		if (mSingleton == null) {
			mSingleton = new RongCloudManager();
		}
		return mSingleton;
	}

	private String mUserName = "";
	private String mUserIcon = "";
	/**
	 * Holds only the latest pending action; a second start call before connecting replaces the
	 * first.
	 */
	private Runnable mRunnable = null;
	private LzProgressDialog mDialog = null;
	private List<RongIMClient.UserInfo> mUser = new LinkedList<>();
	private RongIM.OnReceiveMessageListener mOnReceiveMessageListener;
	/**
	 * Set once connect succeeds; it decides whether a start method acts at once or waits.
	 */
	private boolean mInitDone = false;

	@Override
	public void onGetRongCloudTokenOk(String token) {
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String userId) {
					mInitDone = true;
					hideLoadingDialog(true);
					// Adds the current user with the name and icon captured in refreshToken before
					// the token request.
					addUserInfo(userId, mUserName, mUserIcon);
					setUserInfoProvider();
					if (mRunnable != null) {
						mRunnable.run();
						mRunnable = null;
					}
				}

				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode error) {
					hideLoadingDialog(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			hideLoadingDialog(true);
		}
	}

	@Override
	public void onGetRongCloudTokenError(String reason) {
		hideLoadingDialog(false);
	}

	public void startShowChatList(final Context context) {
		if (!mInitDone) {
			getLoadingDialog(context).show();
			refreshToken(false);
			mRunnable = new Runnable() {
				@Override
				public void run() {
					context.startActivity(new Intent(LeZhurApp.get().getTopActivity(), ConversationListActivity.class));
				}
			};
		} else {
			context.startActivity(new Intent(LeZhurApp.get().getTopActivity(), ConversationListActivity.class));
		}
	}

	/**
	 * Records the peer's name and icon first, so the provider can answer for this user without a
	 * fetch.
	 */
	public void stratChat(final Context context, final String userId, final String userName, final String userIcon) {
		addUserInfo(userId, userName, userIcon);
		if (!mInitDone) {
			getLoadingDialog(context).show();
			refreshToken(false);
			mRunnable = new Runnable() {
				@Override
				public void run() {
					RongIM.getInstance().startPrivateChat(context, userId, userName);
				}
			};
		} else {
			RongIM.getInstance().startPrivateChat(context, userId, userName);
		}
	}

	public void stratCustomerServiceChat(final Context context) {
		final String serviceTargetId = "KEFU1432706636434";
		if (!mInitDone) {
			getLoadingDialog(context).show();
			refreshToken(false);
			mRunnable = new Runnable() {
				@Override
				public void run() {
					RongIM.getInstance().startCustomerServiceChat(context, serviceTargetId, "客服");
				}
			};
		} else {
			RongIM.getInstance().startCustomerServiceChat(context, serviceTargetId, "客服");
		}
	}

	public void setReceiveMessageListener(RongIM.OnReceiveMessageListener l) {
		mOnReceiveMessageListener = l;
	}

	/**
	 * refresh is passed on to Account.getRongCloudToken; every caller here passes false, so a
	 * cached token is reused when present.
	 */
	private void refreshToken(final boolean refresh) {
		AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {

			@Override
			public void onQueryAccountOk(Account account) {
				AccountDetail detail = account.getAccountDetail();
				// A missing detail leaves name and icon empty for the current user's entry.
				mUserName = detail == null ? "" : detail.getNiceName();
				mUserIcon = detail == null ? "" : detail.getCustomPic().getUriS();
				account.getRongCloudToken(refresh, RongCloudManager.this);
			}

			@Override
			public void onQueryAccountError(Account account, String reason) {
				hideLoadingDialog(false);
			}
		}, "");
	}

	/**
	 * When used as a login listener, every completed login starts a token lookup and connect.
	 */
	@Override
	public void onLoginOk(Account account) {
		refreshToken(false);
	}

	@Override
	public void onLoginError(Account account, String reason) {
		hideLoadingDialog(false);
	}

	@Override
	public void onReceived(RongIMClient.Message message, int left) {
		if (mOnReceiveMessageListener != null) {
			mOnReceiveMessageListener.onReceived(message, left);
		}

		String extra = message.getExtra();
		Log.i("", "Kim... received: " + extra);
	}

	/**
	 * Returns 0 until connected, since the client is queried only after a successful connect.
	 */
	public int getUnreadCount() {
		return mInitDone ? RongIM.getInstance().getTotalUnreadCount() : 0;
	}

	/**
	 * Runs after each successful connect: installs the user info provider, this object as receive
	 * listener, and a send listener that logs sent messages.
	 */
	private void setUserInfoProvider() {
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {

			@Override
			public RongIMClient.UserInfo getUserInfo(String userId) {
				RongIMClient.UserInfo ret = findUserInfo(userId);
				if (ret == null) {
					// unknown user: fetch it in the background for later lookups
					LzStore.get().FetchRongCloudUser(userId, new LzStore.FetchRongCloudUserHandler() {
						@Override
						public void onFetchRongCloudUserOk(Dresser dresser) {
							// Stored under the uid returned by the server; findUserInfo matches it
							// ignoring case.
							RongCloudManager.this.addUserInfo(dresser.getUid(), dresser.getNiceName(), dresser.getCustomPic().getUriS());
						}

						@Override
						public void onFetchRongCloudUserError(String reason) {}
					});
				}
				return ret;
			}
		}, true);

		RongIM.getInstance().setReceiveMessageListener(this);

		RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {

			@Override
			public RongIMClient.Message onSent(final RongIMClient.Message message) {
				final String targetId = message.getTargetId();
				// The content's encoded bytes become text in the platform default charset and are
				// logged to the server through LzStore; the message is returned unchanged, so
				// sending goes on whatever the log outcome.
				final String text = new String(message.getContent().encode());
				AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
					@Override
					public void onQueryAccountOk(Account account) {
						LzStore.get().pushRongCloudLog(account, targetId, text, new LzStore.PushRongCloudLogHandler() {
							@Override
							public void onPushRongCloudLogOk(String text) {}
							@Override
							public void onPushRongCloudLogError(String reason) {}
						});
					}
					@Override
					public void onQueryAccountError(Account account, String reason) {}
				}, "");

				return message;
			}
		});
	}

	/**
	 * Dismisses any earlier dialog first, so mDialog holds at most one.
	 */
	private Dialog getLoadingDialog(Context context) {
		hideLoadingDialog(false);
		mDialog = new LzProgressDialog(context);
		mDialog.setMessage("正在启动会话...");
		mDialog.setCancelable(false);
		return mDialog;
	}

	/**
	 * Does nothing when no dialog is held, so every error path can call it.
	 */
	private void hideLoadingDialog(boolean loadingSuccessed) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Keeps the first entry per id; later calls with a new name or icon do not update it.
	 */
	private void addUserInfo(String userId, String userName, String userIcon) {
		if (findUserInfo(userId) == null) {
			mUser.add(new RongIMClient.UserInfo(userId, userName, userIcon));
		}
	}

	/**
	 * Linear search comparing ids ignoring case; returns null when no entry matches.
	 */
	private RongIMClient.UserInfo findUserInfo(String userId) {
		RongIMClient.UserInfo ret = null;
		for (RongIMClient.UserInfo user : mUser) {
			if (userId.equalsIgnoreCase(user.getUserId())) {
				ret = user;
				break;
			}
		}
		return ret;
	}
}
