/*
 * Pluggable handler that Account uses for register and relogin, with a listener variant that also
 * reports cancel.
 */
package com.app.lezhur.account;

public interface AccountCallback {

	void register(Account account, Account.LoginListener listener);
	void relogin(Account account, Account.LoginListener listener);

	interface LoginActionListener extends Account.LoginListener {
		void onCancel();
	}
}
