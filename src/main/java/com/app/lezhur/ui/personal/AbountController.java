/*
 * Builds a static about page in the constructor. A full-width HeaderView with a back button sits
 * above the app name from resources and a version line from LeZhurApp, all centred horizontally on
 * a grey background.
 */
package com.app.lezhur.ui.personal;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.core.app.ManagedContextBase;
import com.app.ilezhur.R;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.LzSubController;
import com.app.lezhur.ui.general.HeaderView;
import com.app.ui.utils.UiUtils;

/**
 * 关于: the app's name and version.
 */
public class AbountController extends LzSubController {

	public AbountController(ManagedContextBase context) {
		super(context);
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setOrientation(LinearLayout.VERTICAL);
		// Centres the name and the version line. The header still spans the width because its own
		// layout width is MATCH_PARENT.
		rootView.setGravity(Gravity.CENTER_HORIZONTAL);
		rootView.setBackgroundColor(Color.parseColor("#eeeeee"));
		HeaderView headerView = new HeaderView(getContext());
		headerView.setHasBackButton(true);
		headerView.setCenterTitle("关于");
		rootView.addView(headerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView nameView = new TextView(getContext());
		// The 60dp top padding spaces the name well below the header.
		nameView.setPadding(0, UiUtils.dip2px(getContext(), 60), 0, 0);
		nameView.setTextSize(22);
		nameView.setTextColor(getContext().getResources().getColor(R.color.general__shared__fe6497));
		nameView.setText(R.string.app_name);
		rootView.addView(nameView);
		TextView versionView = new TextView(getContext());
		versionView.setTextColor(Color.parseColor("#666666"));
		// The version is read once, when the page is built.
		versionView.setText("版本 " + LeZhurApp.getApp().getAppVersion());
		rootView.addView(versionView);
		setContentView(rootView);
	}
}
