/*
 * Stacks a tab bar over three paged BlogListViews: featured ("jingxuan"), followed ("guanzhu") and
 * all ("all"). The lists load lazily. onActive(true) sets each list's type and refreshes the
 * featured list, and switching tabs refreshes a list that is still empty.
 */
package com.app.lezhur.ui.blog;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.app.lezhur.ui.general.CustomPagesTabBar;
import com.app.lezhur.ui.general.PagesTabBar;
import com.app.lezhur.ui.general.PagesView;
import com.app.ui.utils.UiUtils;

public class BlogPageView extends LinearLayout {

	private final BlogListView mAllBlogsView;
	private final BlogListView mSelectedBlogsView;
	private final BlogListView mAttionedBlogsView;
	
	public BlogPageView(Context context) {
		super(context);

		setOrientation(VERTICAL);

		PagesView mediumPage = new PagesView(context);
		CustomPagesTabBar mediumTab = new CustomPagesTabBar(context);
		
		mAllBlogsView = new BlogListView(context);
		mSelectedBlogsView = new BlogListView(context);
		mAttionedBlogsView = new BlogListView(context);
		// The page order must match the tab order and the index mapping in the listener: 0 is
		// featured, 1 is followed, 2 is all.
		mediumPage.addPageView(mSelectedBlogsView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mediumPage.addPageView(mAttionedBlogsView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mediumPage.addPageView(mAllBlogsView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mediumTab.addPagesTab("精选");
		mediumTab.addPagesTab("关注");
		mediumTab.addPagesTab("全部");
		mediumTab.setPagesTabContext(mediumPage);
		mediumTab.setBackgroundColor(Color.WHITE);
		// Tab 0 is selected before any listener is attached, so its list is loaded by onActive
		// rather than by the listener.
		mediumTab.setSelectedTab(0);
		mediumTab.setOnSelectedTabChangeListener(new PagesTabBar.onSelectedTabChangeListener() {
			@Override
			public void onSelectedTabChanged(int newIndex, int prevIndex) {
				BlogListView list = null;
				if (newIndex == 0) {
					list = mSelectedBlogsView;
				}
				if (newIndex == 1) {
					list = mAttionedBlogsView;
				}
				if (newIndex == 2) {
					list = mAllBlogsView;
				}
				// A list whose load returned no posts is still empty, so it is refreshed again
				// each time its tab is selected.
				if (list != null && list.getAdapter().getItemCount() <= 0) {
					// 第一次激活，加载数据
					list.refresh(true);
				}
			}
		});

		addView(mediumTab,
				new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dip2px(
						context, 50)));
		// Zero height with weight 1 gives the pages all the height left under the 50dp tab bar.
		addView(mediumPage,
				new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.f));
	}

	/**
	 * The types are set only here, so onActive(true) must run before any tab switch; otherwise a
	 * list would load with the empty type.
	 */
	public void onActive(boolean first) {
		if (first) {
			mAllBlogsView.setBlogType("all");
			mSelectedBlogsView.setBlogType("jingxuan");
			mAttionedBlogsView.setBlogType("guanzhu");
			
			mSelectedBlogsView.refresh(true);
		}
	}
}
