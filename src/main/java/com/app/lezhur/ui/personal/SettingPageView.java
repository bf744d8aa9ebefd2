/*
 * Builds the settings page as a vertical stack: a header, five item rows and a logout button. Rows
 * for account details and certification first look up the current account and push a new page; the
 * others start a customer-service chat, open the about page, or run a manual update check. The
 * logout button is shown only when an account exists, asks for confirmation, then logs off with
 * this view as listener, and onLogoffOk recomputes its visibility.
 */
package com.app.lezhur.ui.personal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.app.ilezhur.R;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.LzFrameFeature;
import com.app.lezhur.UmengManager;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.account.RongCloudManager;
import com.app.lezhur.domain.Dresser;
import com.app.lezhur.domain.HomeMineBean;
import com.app.lezhur.domain.web.LzStore;
import com.app.lezhur.ui.general.CustomItemView;
import com.app.lezhur.ui.general.CustomShareButton;
import com.app.lezhur.ui.general.HeaderView;
import com.app.lezhur.ui.general.YesNoDialog;
import com.app.ui.utils.UiUtils;

/**
 * 主页选项设置界面
 */
public class SettingPageView extends LinearLayout implements Account.LogoffListener {

	/**
	 * Logout button, kept as a field so onLogoffOk can hide it.
	 */
	private TextView mExitLoginView;
	/**
	 * When non-null, its personal is shown on the account page instead of the constructor's
	 * personal.
	 */
	private HomeMineBean mHomeMineBean;
	
	public SettingPageView(final Context context,final Dresser personal) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#eeeeee"));
		// The header is given a back button and is the first child, full width.
		HeaderView headerView=new HeaderView(getContext());
		headerView.setHasBackButton(true);
		headerView.setCenterTitle("设置");
		addView(headerView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		CustomItemView accountView=new CustomItemView(getContext());
		accountView.hideNumView();
		accountView.setItemText("账户信息设置");
		accountView.setItemIcon(R.drawable.general__share__account);
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 25dp gap separates the first row from the header; the following rows sit directly
		// below one another.
		layoutParams.topMargin=UiUtils.dip2px(context, 25);
		accountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account page opens only when the account lookup succeeds.
				AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
					@Override
					public void onQueryAccountOk(Account account) {
						ManagedContextBase contextBase=ManagedContext.of(getContext());
						AccountDetailController controller=new AccountDetailController(contextBase, mHomeMineBean!=null?mHomeMineBean.getPersonal():personal){

							@Override
							protected void onDetachFromStub() {
								super.onDetachFromStub();
							}
							
						};
						// Each push goes through the LzFrameFeature queried from the
						// ManagedContext found for this view's context.
						contextBase.queryFeature(LzFrameFeature.class).pushPageSmoothly(controller,null);
					}
					
					@Override
					public void onQueryAccountError(Account account, String reason) {
						
					}
				}, "");
			}
		});
		addView(accountView,layoutParams);
		
		CustomItemView feedBackView=new CustomItemView(getContext());
		feedBackView.hideNumView();
		feedBackView.setItemIcon(R.drawable.general__share__feedback);
		feedBackView.setItemText("在线客服");
		addView(feedBackView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		feedBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat is started from the current top activity rather than this view's
				// context.
				RongCloudManager.get().stratCustomerServiceChat(LeZhurApp.get().getTopActivity());
			}
		});
		
		CustomItemView aboutView=new CustomItemView(getContext());
		aboutView.hideNumView();
		aboutView.setItemText("关于乐猪美妆");
		aboutView.setItemIcon(R.drawable.general__share__about);
		addView(aboutView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		aboutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ManagedContextBase caller=ManagedContext.of(getContext());
				//abount controller
				AbountController controller=new AbountController(caller);
				caller.queryFeature(LzFrameFeature.class).pushPageSmoothly(controller,null);
			}
		});
		
		//add authentic view
		CustomItemView renzhengView=new CustomItemView(getContext());
		renzhengView.hideNumView();
		renzhengView.setItemText("修改认证信息");
		renzhengView.setItemIcon(R.drawable.general__share__account);
		addView(renzhengView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		renzhengView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
					@Override
					public void onQueryAccountOk(Account account) {
						ManagedContextBase caller=ManagedContext.of(getContext());
						// The certification page receives the looked-up account itself.
						AuthenticController authenticController=new AuthenticController(caller, account);
						caller.queryFeature(LzFrameFeature.class).pushPageSmoothly(authenticController,null);
					}
					
					@Override
					public void onQueryAccountError(Account account, String reason) {
						
					}
				}, "");
			}
		});
		
		//检测升级
		CustomItemView updateView=new CustomItemView(getContext());
		updateView.hideNumView();
		updateView.setItemText("检测升级");
		updateView.setItemIcon(R.drawable.general__share__feedback);
		addView(updateView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengManager.get().checkUpdateManual(getContext());
			}
		});
		
		//退出当前账户...
		mExitLoginView=new CustomShareButton(getContext());
		// 15dp side margins inset the logout button, unlike the full-width rows above it.
		LayoutParams exitParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		exitParams.leftMargin=UiUtils.dip2px(context, 15);
		exitParams.rightMargin=UiUtils.dip2px(context, 15);
		exitParams.topMargin=UiUtils.dip2px(context, 25);
		mExitLoginView.setText("退出当前账号");
		addView(mExitLoginView,exitParams);
		mExitLoginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YesNoDialog dialog=new YesNoDialog(getContext()){
					@Override
					protected void onYes() {
						// The dialog's own yes handling runs before the logoff starts.
						super.onYes();
						AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
							@Override
							public void onQueryAccountOk(Account account) {
								LzStore.get().accountLogoOff(account, SettingPageView.this);
								// Back is pressed on the top activity right after logoff is
								// requested, without waiting for onLogoffOk or onLogoffError.
								LeZhurApp.get().getTopActivity().onBackPressed();
							}
							@Override
							public void onQueryAccountError(Account account, String reason) {
								
							}
						}, "");
					}
				};
				// Title, prompt and both labels are set before show, so the dialog appears
				// complete.
				dialog.setTitle("账号退出");
				dialog.setPrompt("确认退出当前账号？");
				dialog.setOkLabel(R.string.general__shared__ok);
				dialog.setCancelLabel(R.string.general__shared__cancel);
				dialog.show();
			}
		});
		// Visibility reflects whether an account exists when the page is built.
		mExitLoginView.setVisibility(AccountManager.get().hasAccount()?View.VISIBLE:View.GONE);
	}

	@Override
	public void onLogoffOk(Account account) {
		// Recomputed from the account manager rather than hidden outright, so it follows whatever
		// hasAccount reports after logoff.
		mExitLoginView.setVisibility(AccountManager.get().hasAccount()?View.VISIBLE:View.GONE);
	}

	@Override
	public void onLogoffError(Account account, String reason) {
		
		
	}
}
