/*
 * Shows an AccountDetailView for the given Dresser, or for the result of queryAccountDetail when
 * none is given. The controller detaches itself when the view asks to go back.
 */
package com.app.lezhur.ui.personal;

import com.app.core.app.ManagedContextBase;
import com.app.lezhur.LzSubController;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.domain.Dresser;

/**
 * 我的账号: the page that holds AccountDetailView.
 */
public class AccountDetailController extends LzSubController {

	/**
	 * personal is null when the page was built before a sign-in; the account signed in then gives it.
	 */
	public AccountDetailController(ManagedContextBase context, Dresser personal) {
		super(context);
		// With neither a personal argument nor a signed-in account, AccountDetailView receives
		// null.
		setContentView(new AccountDetailView(getContext(), personal != null ? personal : queryAccountDetail(), new AccountDetailView.AccountDetailViewCallBack() {
			@Override
			public void requestBack() {
				requestDetach();
			}
		}));
	}

	/**
	 * The detail of the account signed in, or null when there is none.
	 */
	public static Dresser queryAccountDetail() {
		// A one-element array lets the anonymous listener store its result in a local, because
		// Java lambdas and inner classes capture only effectively final variables.
		final Dresser[] detail = new Dresser[1];
		if (AccountManager.get().hasAccount()) {
			// With an account the query answers at once, on this (the main) thread.
			AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
				@Override
				public void onQueryAccountOk(Account account) {
					detail[0] = account.getAccountDetail();
				}

				@Override
				public void onQueryAccountError(Account account, String reason) {
				}
			}, "");
		}
		// If the listener was not called before this point, or reported an error, this is still
		// null.
		return detail[0];
	}
}
