/*
 * Builds the whole page in the constructor from one Dresser. A HeaderView with a back button and
 * the name sits above a scrolling, centred column: a MiddleFaceView portrait, then the name,
 * phrase, a line of counts and the description. Nothing is reloaded later, so the page keeps the
 * values read at construction.
 */
package com.app.lezhur.ui.home;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.core.app.ManagedContextBase;
import com.app.lezhur.LzSubController;
import com.app.lezhur.domain.Dresser;
import com.app.lezhur.ui.account.MiddleFaceView;
import com.app.lezhur.ui.general.HeaderView;
import com.app.ui.utils.UiUtils;

/**
 * 化妆师详情: portrait, name, phrase, counts and description of an artist.
 */
public class DreDetailController extends LzSubController {

	public DreDetailController(ManagedContextBase context, Dresser dresser) {
		super(context);
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);
		HeaderView headerView = new HeaderView(getContext());
		headerView.setHasBackButton(true);
		headerView.setCenterTitle(dresser.getNiceName());
		rootView.addView(headerView);

		int padding = UiUtils.dip2px(getContext(), 15);
		LinearLayout contentView = new LinearLayout(getContext());
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		contentView.setPadding(padding, padding, padding, padding);
		MiddleFaceView faceView = new MiddleFaceView(getContext());
		// The portrait uses the picture's getUriM() address, together with the vip flag, which
		// MiddleFaceView receives alongside it.
		faceView.setUser(dresser.getCustomPic().getUriM(), dresser.isVip());
		int faceSize = UiUtils.dip2px(getContext(), 80);
		contentView.addView(faceView, new LinearLayout.LayoutParams(faceSize, faceSize));
		addText(contentView, dresser.getNiceName(), 18, "#333333");
		addText(contentView, dresser.getPhrase(), 14, "#999999");
		// Four counts joined with four-space gaps. Example: 3 blogs, 10 fans, 2 follows and 5
		// orders give "动态 3    粉丝 10    关注 2    订单 5".
		addText(contentView, "动态 " + dresser.getBlogNum() + "    粉丝 " + dresser.getFenSiCount() + "    关注 "
				+ dresser.getGuanZhuCount() + "    订单 " + dresser.getOrderNum(), 14, "#fe6497");
		addText(contentView, dresser.getDescription(), 14, "#666666");

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(contentView);
		// Zero height with weight 1 lets the scroll view fill all the space below the header.
		rootView.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(rootView);
	}

	/**
	 * Each line gets a 10dp top padding that separates it from the one above. The colour string
	 * goes to Color.parseColor, which throws on a malformed value; every caller here passes a
	 * literal.
	 */
	private void addText(LinearLayout parent, String text, int sizeSp, String color) {
		TextView view = new TextView(getContext());
		view.setPadding(0, UiUtils.dip2px(getContext(), 10), 0, 0);
		view.setTextSize(sizeSp);
		view.setTextColor(Color.parseColor(color));
		view.setText(text);
		parent.addView(view);
	}
}
