/*
 * Checks RongCloudManager: after a login it fetches an IM token and connects RongIMClient as the
 * user. It also opens the conversation list and chat screens, answers user info, and lets sent
 * messages be logged by the server and unread counts follow the client. setUp replaces the manager
 * singleton, registers it with AccountManager, and installs an AccountCallback whose relogin signs
 * in as mLoginName through LzStore. For "bad", relogin instead hands back a token the server
 * refuses, without contacting the server. Screens the manager opens are read from the
 * application's shadow.
 */
package com.app.lezhur.rongyun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountCallback;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.account.RongCloudManager;
import com.app.lezhur.domain.web.LzStore;
import com.app.testing.AppSteps;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class RongCloudManagerTest extends ServerTest {
	private LeZhurApp mApp;
	private LeZhurActivity mActivity;
	private Account mAccount;
	private Intent mStarted;
	/**
	 * The name relogin signs in with; "bad" switches to the refused-token path.
	 */
	private String mLoginName = "13800000001";

	@Before
	public void setUp() throws Exception {
		mApp = AppSteps.waitForApp();
		// A fresh manager: it outlives the app between tests.
		AccountManager.get().removeAccountLoginListener(RongCloudManager.get());
		AppSteps.forgetSingleton(RongCloudManager.class);
		AccountManager.get().addAccountLoginListener(RongCloudManager.get());
		// The user signing in ("bad": with a token the server refuses).
		Account.setAccountCallback(new AccountCallback() {
			@Override
			public void register(Account account, Account.LoginListener listener) {}

			@Override
			public void relogin(Account account, Account.LoginListener listener) {
				account.setLoginName(mLoginName);
				account.setLoginPwd("123456");
				if (mLoginName.equals("bad")) {
					account.setLoginToken("bad");
					listener.onLoginOk(account);
				} else {
					LzStore.get().accountLogin(account, listener);
				}
			}
		});
		mActivity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
	}

	@Test
	public void loginConnectsTheImClientAsTheUser() throws Exception {
		// Before anything connects, the unread count is 0.
		assertEquals(0, RongCloudManager.get().getUnreadCount());
		String userId = connect();
		// The IM user id is the signed-in account's uid.
		assertEquals(mAccount.getAccountDetail().getUid(), userId);
	}

	@Test
	public void aRefusedTokenOrFailedConnectHidesTheDialogAndConnectsNothing() throws Exception {
		mLoginName = "bad";
		RongCloudManager manager = RongCloudManager.get();
		// With no account, startShowChatList shows a loading dialog; the refused token closes it.
		manager.startShowChatList(mActivity);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		MainLooper.idleUntil("token refused", () -> !loading.isShowing());
		manager.startShowChatList(mActivity);
		Dialog again = ShadowDialog.getLatestDialog();
		// An empty token makes the connect fail, which also closes the dialog.
		manager.onGetRongCloudTokenOk("");
		MainLooper.idleUntil("connect failed", () -> !again.isShowing());
		// Nothing is connected, the count stays 0 and no screen was started.
		assertNull(RongIMClient.getInstance().getCurrentUserId());
		assertEquals(0, manager.getUnreadCount());
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void chatListOpensOnceConnectedAndListsTheClientsConversations() throws Exception {
		RongCloudManager.get().startShowChatList(mActivity);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// started() waits until the manager has connected and opened the list, by which time the
		// loading dialog is closed.
		Intent list = started("chat list");
		assertFalse(loading.isShowing());
		assertEquals(ConversationListActivity.class.getName(), list.getComponent().getClassName());
		// An incoming message in conversation 77 gives the list one entry with one unread message.
		RongIM.getInstance().receiveMessage(RongIMClient.ConversationType.PRIVATE, "77", "77",
				new RongIMClient.TextMessage("hi"), null);
		ListAdapter items = Robolectric.buildActivity(ConversationListActivity.class, list).setup().get().getListAdapter();
		assertEquals(1, items.getCount());
		// Entries read as the target, the unread count in brackets, then the last text on a new
		// line.
		assertEquals("77 (1)\nhi", items.getItem(0));

		// Once connected, the list opens straight away, without creating a new dialog.
		RongCloudManager.get().startShowChatList(mActivity);
		assertEquals(ConversationListActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void chatsOpenTheConversationScreenBeforeAndAfterConnecting() throws Exception {
		// Before the connection, the chat request shows the loading dialog and opens the chat only
		// after connecting.
		RongCloudManager.get().stratChat(mActivity, "3", "阿丽", "");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("阿丽", title(started("private chat")));
		// Once connected, the customer-service chat opens at once under 客服, using a fixed
		// conversation id.
		RongCloudManager.get().stratCustomerServiceChat(mActivity);
		assertEquals("客服", title(shadowOf(mApp).getNextStartedActivity()));
		assertNotNull(RongIMClient.getInstance().getConversation(RongIMClient.ConversationType.CUSTOMER_SERVICE,
				"KEFU1432706636434"));
	}

	@Test
	public void userInfoProviderAnswersKnownUsersAndFetchesUnknownOnes() throws Exception {
		String me = connect();
		final Account ali = new Account(mApp);
		ali.setLoginName("13800000002");
		ali.setLoginPwd("123456");
		// A second account signs in so the server knows it; the activity is the login listener.
		LzStore.get().accountLogin(ali, mActivity);
		MainLooper.idleUntil("阿丽 signed in", () -> ali.getAccountDetail() != null);
		final String aliId = ali.getAccountDetail().getUid();

		// The signed-in user is answered at once; an unknown user gives null first and is filled
		// after a fetch.
		assertEquals("小美", RongIM.getInstance().getUserInfo(me).getName());
		assertNull(RongIM.getInstance().getUserInfo(aliId));
		MainLooper.idleUntil("阿丽 fetched", () -> RongIM.getInstance().getUserInfo(aliId) != null);
		assertEquals("阿丽", RongIM.getInstance().getUserInfo(aliId).getName());
	}

	@Test
	public void sentMessagesAreLoggedAndUnreadCountsFollowTheImClient() throws Exception {
		RongCloudManager manager = RongCloudManager.get();
		List<RongIMClient.Message> received = new ArrayList<>();
		// The listener gets each incoming message and a count of messages left.
		manager.setReceiveMessageListener((message, left) -> received.add(message));
		manager.stratChat(mActivity, "3", "阿丽", "");
		ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
				started("chat")).setup();
		// Counted before sending, so index logs is the new entry.
		final int logs = chatLogs().size();
		((EditText) chat.get().findViewById(android.R.id.edit)).setText("好的，十点见 ok");
		chat.get().findViewById(android.R.id.button1).performClick();
		MainLooper.idleUntil("chat log", () -> chatLogs().size() > logs);
		Map<String, Object> log = chatLogs().get(logs);
		assertEquals("3", log.get("target_id"));
		assertEquals("好的，十点见 ok", log.get("text"));

		// While the chat is paused, an incoming message reaches the listener and counts as unread;
		// resume clears the count to 0.
		chat.pause();
		RongIM.getInstance().receiveMessage(RongIMClient.ConversationType.PRIVATE, "3", "3",
				new RongIMClient.TextMessage("hi"), null);
		assertEquals(1, received.size());
		assertEquals(1, manager.getUnreadCount());
		chat.resume();
		assertEquals(0, manager.getUnreadCount());
	}

	private String connect() throws Exception {
		// queryAccount with no account runs the callback's relogin; mAccount is set once the login
		// succeeds.
		AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
			@Override
			public void onQueryAccountOk(Account account) {
				mAccount = account;
			}

			@Override
			public void onQueryAccountError(Account account, String reason) {}
		}, "");
		MainLooper.idleUntil("IM connected", () -> RongIMClient.getInstance().getCurrentUserId() != null);
		return RongIMClient.getInstance().getCurrentUserId();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> chatLogs() throws Exception {
		// The server's private log list is read by reflection and copied while holding the server
		// object's lock, so the test works on a snapshot.
		Field logs = StubServer.class.getDeclaredField("mChatLogs");
		logs.setAccessible(true);
		synchronized (server()) {
			return new ArrayList<>((List<Map<String, Object>>) logs.get(server()));
		}
	}

	private Intent started(String what) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so the predicate keeps the one
		// it found in mStarted.
		MainLooper.idleUntil(what, () -> (mStarted = shadowOf(mApp).getNextStartedActivity()) != null);
		return mStarted;
	}

	private String title(Intent chat) {
		// Fails unless the intent opens ConversationActivity, then returns the title shown by the
		// screen built from it.
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		return ((TextView) screen.findViewById(android.R.id.title)).getText().toString();
	}
}
