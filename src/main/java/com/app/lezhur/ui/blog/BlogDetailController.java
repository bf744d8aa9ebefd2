/*
 * Builds a read-only detail page for one blog, all in the constructor. Below a header with a back
 * button comes a scrolling column: the author's portrait and name, a cover flow of the blog's
 * pictures, the text, and a line with the relative time, like count and comment count. Nothing is
 * kept in fields, so later changes to the blog never reach a page already built.
 */
package com.app.lezhur.ui.blog;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.core.app.ManagedContextBase;
import com.app.lezhur.LzSubController;
import com.app.lezhur.domain.Blog;
import com.app.lezhur.ui.account.MiddleFaceView;
import com.app.lezhur.ui.general.HeaderView;
import com.app.lezhur.ui.general.PicCoverFlowView;
import com.app.lezhur.ui.utils.DateUtils;
import com.app.ui.utils.UiUtils;

import java.util.Date;

/**
 * 动态详情: the author, the pictures, the text, the time and the counts of one blog.
 */
public class BlogDetailController extends LzSubController {

	public BlogDetailController(ManagedContextBase context, Blog blog) {
		super(context);
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);
		HeaderView headerView = new HeaderView(getContext());
		headerView.setHasBackButton(true);
		headerView.setCenterTitle("动态详情");
		rootView.addView(headerView);

		// 10dp converted to pixels, used as the common spacing throughout the page.
		int padding = UiUtils.dip2px(getContext(), 10);
		LinearLayout contentView = new LinearLayout(getContext());
		contentView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout userView = new LinearLayout(getContext());
		userView.setPadding(padding, padding, padding, padding);
		MiddleFaceView faceView = new MiddleFaceView(getContext());
		// The portrait is always shown without the vip mark here.
		faceView.setUser(blog.getDresser().getCustomPic().getUriS(), false);
		int faceSize = UiUtils.dip2px(getContext(), 40);
		userView.addView(faceView, new LinearLayout.LayoutParams(faceSize, faceSize));
		TextView nameView = newTextView(padding, 0, 0, 0, "#333333");
		nameView.setText(blog.getDresser().getNiceName());
		userView.addView(nameView);
		contentView.addView(userView);

		// The picture block is skipped when there are no pictures; otherwise it is square, its
		// height equal to the screen width.
		if (!blog.getCustomPic().isEmpty()) {
			contentView.addView(new PicCoverFlowView(getContext(), blog.getCustomPic()), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.getScreenWidth(getContext())));
		}
		TextView desView = newTextView(padding, padding, padding, padding, "#333333");
		desView.setText(blog.getDescription());
		contentView.addView(desView);
		TextView infoView = newTextView(padding, 0, padding, padding, "#999999");
		// With 5 likes and 2 comments this reads "<relative time>    ♥ 5    评论 2", using four
		// spaces between the parts.
		infoView.setText(DateUtils.fromToday(new Date(blog.getTime())) + "    ♥ " + blog.getLikeNum()
				+ "    评论 " + blog.getCommentNum());
		contentView.addView(infoView);

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(contentView);
		// Height 0 with weight 1 gives the scroll view all the space below the header, so the
		// header stays fixed while the content scrolls.
		rootView.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(rootView);
	}

	/**
	 * Padding is in pixels; the color goes through Color.parseColor, which throws on a string it
	 * cannot parse.
	 */
	private TextView newTextView(int left, int top, int right, int bottom, String color) {
		TextView view = new TextView(getContext());
		view.setPadding(left, top, right, bottom);
		view.setTextColor(Color.parseColor(color));
		return view;
	}
}
