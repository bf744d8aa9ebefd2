/*
 * Owns the single persisted Account and tells registered listeners whenever a login completes.
 * startup must run before get, and the constructor loads the account from storage. queryAccount is
 * the entry point for code that needs a logged-in account: on the main thread it hands back the
 * stored account or runs the Account login flow. autoLogin logs in through LzStore and only
 * broadcasts success.
 */
package com.app.lezhur.account;

import android.content.Context;

import com.app.lezhur.domain.web.LzStore;
import com.app.ui.sys.MainThread;

import java.util.LinkedList;
import java.util.List;

public class AccountManager {

	private static AccountManager mSingleton = null;
	public static AccountManager get() {
		assert (mSingleton != null);
		return mSingleton;
	}
	public static void startup(Context context) {
		assert (mSingleton == null);
		mSingleton = new AccountManager(context);
	}

	private final Context mContext;
	private final Account mAccount;

	private final List<Account.LoginListener> mAccountLoginListeners = new LinkedList<Account.LoginListener>();

	public AccountManager(Context context) {
		this.mContext = context;
		this.mAccount = new Account(context);
	}

	public boolean hasAccount() {
		return !mAccount.isEmpty();
	}

	/**
	 * Errors are ignored here; only a successful login reaches the listeners.
	 */
	public void autoLogin() {
		LzStore.get().accountLogin(mAccount, new Account.LoginListener() {
			@Override
			public void onLoginOk(Account account) {
				notifyAccountLogin(account);
			}

			@Override
			public void onLoginError(Account account, String reason) {}
		});
	}

	/**
	 * A listener added while an account is present is told at once, so it does not wait for the
	 * next login.
	 */
	public void addAccountLoginListener(Account.LoginListener l) {
		mAccountLoginListeners.add(l);
		if (!mAccount.isEmpty()) {
			l.onLoginOk(mAccount);
		}
	}

	public void removeAccountLoginListener(Account.LoginListener l) {
		if (mAccountLoginListeners.contains(l)) {
			mAccountLoginListeners.remove(l);
		}
	}

	public void queryAccount(final QueryAccountListener listener, String reason) {
		assert (listener != null);

		MainThread.run(new Runnable() {
			@Override
			public void run() {
				// An empty account goes through Account.login and thus the static AccountCallback;
				// on success the cached chat token is cleared and saved before the caller and the
				// registered listeners are told.
				if (mAccount.isEmpty()) {
					mAccount.login(new Account.LoginListener() {
						@Override
						public void onLoginOk(Account account) {
							account.resetRongCloudToken();
							account.save();

							listener.onQueryAccountOk(account);
							notifyAccountLogin(account);
						}
						@Override
						public void onLoginError(Account account, String reason) {
							listener.onQueryAccountError(account, reason);
						}
					});
				} else {
					listener.onQueryAccountOk(mAccount);
				}
			}
		});
	}

	private void notifyAccountLogin(Account account) {
		for (Account.LoginListener loginListener : mAccountLoginListeners) {
			loginListener.onLoginOk(account);
		}
	}

	public interface QueryAccountListener {
		void onQueryAccountOk(Account account);
		void onQueryAccountError(Account account, String reason);
	}
	public interface RegisterAccountListener {
		void onRegisterAccountOk(Account account);
		void onRegisterAccountError(Account account, String reason);
	}
}
