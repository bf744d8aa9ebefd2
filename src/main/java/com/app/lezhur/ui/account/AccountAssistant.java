/*
 * Answers an account's request to log in again or to register by showing a name-and-password
 * dialog on the current top activity. startup installs one instance as Account's callback; relogin
 * and register both end in askLoginInfo with a flag. Confirming the dialog calls login, or
 * registerAndLogin, which registers first and then logs in. Cancelling, dismissing or having no
 * activity reports an error with an empty reason. Failures reached through the OK button are also
 * shown as a toast.
 */
package com.app.lezhur.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.core.app.ManagedApp;
import com.app.ilezhur.R;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountCallback;
import com.app.lezhur.account.AccountDetail;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.domain.web.LzStore;
import com.app.ui.sys.MainThread;

/**
 * Signs the user in when the app needs an account: a dialog on the top activity asks for the login
 * name and password, which then log in through the store (a new account is registered first).
 */
public class AccountAssistant implements AccountCallback {

	public static void startup(LeZhurApp app, AccountManager accountManager) {
		// Hands Account a new instance as its callback; relogin and register below are reached
		// through it.
		Account.setAccountCallback(new AccountAssistant());
	}

	@Override
	public void relogin(Account account, Account.LoginListener listener) {
		askLoginInfo(account, listener, false);
	}

	@Override
	public void register(Account account, Account.LoginListener listener) {
		askLoginInfo(account, listener, true);
	}

	private void askLoginInfo(final Account account, final Account.LoginListener listener, final boolean register) {
		// Views and dialogs must be built on the main thread, so the whole dialog setup is posted
		// there.
		MainThread.run(new Runnable() {
			@Override
			public void run() {
				// Read inside the posted runnable, so the dialog goes on whatever activity is on
				// top when it actually runs.
				final Activity activity = ManagedApp.get().getTopActivity();
				if (activity == null) {
					// No page to ask on.
					listener.onLoginError(account, "");
					return;
				}
				final EditText nameView = new EditText(activity);
				nameView.setHint("手机号");
				nameView.setInputType(InputType.TYPE_CLASS_PHONE);
				// Prefilled with the account's current login name, so a relogin usually needs only
				// the password.
				nameView.setText(account.getLoginName());
				final EditText pwdView = new EditText(activity);
				pwdView.setHint("密码");
				pwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				final LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(nameView);
				layout.addView(pwdView);

				// Wraps the caller's listener so a failure after OK is also toasted on the
				// dialog's activity; success passes straight through.
				final Account.LoginListener shownListener = new Account.LoginListener() {
					@Override
					public void onLoginOk(Account account) {
						listener.onLoginOk(account);
					}

					@Override
					public void onLoginError(Account account, String reason) {
						Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
						listener.onLoginError(account, reason);
					}
				};
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(register ? "注册" : "登录")
						.setView(layout)
						.setPositiveButton(R.string.general__shared__ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The name is trimmed, but the password is taken exactly as typed,
								// since spaces may belong to it.
								final String name = nameView.getText().toString().trim();
								final String pwd = pwdView.getText().toString();
								if (register) {
									registerAndLogin(account, name, pwd, shownListener);
								} else {
									login(account, name, pwd, shownListener);
								}
							}
						})
						.setNegativeButton(R.string.general__shared__cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Uses the raw listener rather than shownListener, so cancelling
								// reports an error without a toast.
								listener.onLoginError(account, "");
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								listener.onLoginError(account, "");
							}
						});
				if (!register) {
					// A user without an account registers from here.
					builder.setNeutralButton("注册", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Hands over to Account's register with the original listener; tapping
							// an AlertDialog button also closes this login dialog.
							account.register(listener);
						}
					});
				}
				builder.show();
			}
		});
	}

	private void login(Account account, String loginName, String loginPwd, Account.LoginListener listener) {
		// The typed credentials are stored on the account before the store call, so they stay on
		// it whether the login succeeds or fails.
		account.setLoginName(loginName);
		account.setLoginPwd(loginPwd);
		LzStore.get().accountLogin(account, listener);
	}

	private void registerAndLogin(final Account account, String loginName, String loginPwd, final Account.LoginListener listener) {
		// On success this logs in with the name and password passed back by the store, not the
		// typed ones. On failure the reason goes through the wrapped listener, so it is toasted.
		LzStore.get().AccountRegister(loginName, loginPwd, new Account.AccountRegisterListener() {
			@Override
			public void onAccountRegisterOk(String loginName, String loginPwd, String loginToken, AccountDetail detail) {
				login(account, loginName, loginPwd, listener);
			}

			@Override
			public void onAccountRegisterError(String reason) {
				listener.onLoginError(account, reason);
			}
		});
	}
}
