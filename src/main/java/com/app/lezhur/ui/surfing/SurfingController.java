/*
 * Builds the home scene: a frame holding one page per tab sits above a 50 dp row of tab labels,
 * and both go into the scene's content view. A tap on a label calls showTab, which shows that
 * tab's page, hides the rest and colours the labels; the settings page is built anew on every
 * showTab(1). The controller also serves as the scene's SurfingFeature, so other code can hide and
 * show the bar. It hears logins from construction until it detaches.
 */
package com.app.lezhur.ui.surfing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.core.app.ManagedContext;
import com.app.ilezhur.R;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.ui.blog.BlogPageView;
import com.app.lezhur.ui.core.SceneController;
import com.app.lezhur.ui.personal.AccountDetailController;
import com.app.lezhur.ui.personal.SettingPageView;
import com.app.ui.utils.UiUtils;

/**
 * The home scene: the blog page and the setting page under a surfing bar of tabs that switches
 * between them. Pages pushed on the scene cover both.
 */
public class SurfingController extends SceneController implements SurfingFeature,
        Account.LoginListener {
    /**
     * One tab per title; mPageViews and the bar's children share these indices, 0 being the blog
     * page and 1 the settings page.
     */
    private static final String[] TAB_TITLES = {
            "动态", "设置"
    };

    private final LinearLayout mSurfingBar;
    private final BlogPageView mBlogPageView;
    private final FrameLayout mPagesView;
    /**
     * Slot 1 stays null until the settings tab is first shown.
     */
    private final View[] mPageViews = new View[TAB_TITLES.length];

    public SurfingController(Context context) {
        super(ManagedContext.of(context));
        // LzSubController finds the bar through this feature.
        this.getContext().registerFeature(this);

        this.mBlogPageView = new BlogPageView(this.getContext());
        this.mPageViews[0] = this.mBlogPageView;
        this.mPagesView = new FrameLayout(this.getContext());
        this.mPagesView.addView(this.mBlogPageView);

        this.mSurfingBar = new LinearLayout(this.getContext());
        this.mSurfingBar.setBackgroundColor(Color.WHITE);
        // Width 0 with weight 1 gives every label an equal share of the bar.
        for (int i = 0; i < TAB_TITLES.length; ++i) {
            // Captured so each listener shows its own label's tab.
            final int index = i;
            TextView tab = new TextView(this.getContext());
            tab.setText(TAB_TITLES[i]);
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SurfingController.this.showTab(index);
                }

            });
            this.mSurfingBar.addView(tab, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        LinearLayout homeView = new LinearLayout(this.getContext());
        homeView.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1: the pages take all the height the bar leaves.
        homeView.addView(this.mPagesView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        homeView.addView(this.mSurfingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(this.getContext(), 50)));
        ((FrameLayout) this.getContentView()).addView(homeView);
        // Shows the blog page and colours the labels; the settings page is not built yet.
        this.showTab(0);
        AccountManager.get().addAccountLoginListener(this);
    }

    @Override
    public void onLoginOk(Account account) {
        // A settings page on show is built again, so it follows the account just signed in.
        if (this.mPageViews[1] != null && this.mPageViews[1].isShown()) {
            this.showTab(1);
        }
    }

    @Override
    public void onLoginError(Account account, String reason) {
    }

    @Override
    protected void onDetachFromStub() {
        // Undoes the registration made in the constructor.
        AccountManager.get().removeAccountLoginListener(this);
        super.onDetachFromStub();
    }

    @Override
    public boolean isSurfingBarShowing() {
        return this.mSurfingBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideSurfingBar() {
        this.mSurfingBar.setVisibility(View.GONE);
    }

    @Override
    public void showSurfingBar() {
        this.mSurfingBar.setVisibility(View.VISIBLE);
    }

    public Drawable getHeaderBackground() {
        // The colour HeaderView paints itself with.
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    protected void onActive(boolean firstTime) {
        super.onActive(firstTime);
        // Activation reaches the blog page only; the settings page gets none.
        this.mBlogPageView.onActive(firstTime);
    }

    private void showTab(int index) {
        if (index == 1) {
            // Built anew each time it is shown, so it follows the account signed in since.
            this.mPagesView.removeView(this.mPageViews[1]);
            this.mPageViews[1] = new SettingPageView(this.getContext(), AccountDetailController.queryAccountDetail());
            this.mPagesView.addView(this.mPageViews[1]);
        }
        // Each page but the chosen one goes GONE, and only the chosen label is selected and
        // coloured; a null slot has just its label updated.
        for (int i = 0; i < this.mPageViews.length; ++i) {
            if (this.mPageViews[i] != null) {
                this.mPageViews[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
            // Assumes the bar holds one TextView per title, in title order.
            TextView tab = (TextView) this.mSurfingBar.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? this.getContext().getResources().getColor(
                    R.color.general__shared__fe6497) : Color.GRAY);
        }
    }
}
