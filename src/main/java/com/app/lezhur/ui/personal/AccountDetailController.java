package com.app.lezhur.ui.personal;

import com.app.core.app.ManagedContextBase;
import com.app.lezhur.LzSubController;
import com.app.lezhur.domain.Dresser;

/**
 * 我的账号: the page that holds AccountDetailView.
 */
public class AccountDetailController extends LzSubController {

	public AccountDetailController(ManagedContextBase context, Dresser personal) {
		super(context);
		setContentView(new AccountDetailView(getContext(), personal, new AccountDetailView.AccountDetailViewCallBack() {
			@Override
			public void requestBack() {
				requestDetach();
			}
		}));
	}
}
