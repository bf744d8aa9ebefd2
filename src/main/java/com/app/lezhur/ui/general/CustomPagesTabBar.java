/*
 * Creates one TextView per title and registers it with PagesTabBar through addPagesTabView. The
 * constructor has already set the indicator's colour and a 2dp size.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import com.app.ilezhur.R;
import com.app.ui.utils.UiUtils;

/**
 * PagesTabBar with text tabs: the selected one and the indicator in the app's pink.
 */
public class CustomPagesTabBar extends PagesTabBar {

    public CustomPagesTabBar(final Context context) {
        super(context);
        setIndicatorAttr(getResources().getColor(R.color.general__shared__fe6497),
                UiUtils.dip2px(context, 2));
    }

    public void addPagesTab(final String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextSize(16);
        // The state lists are matched in order. A tab in the selected state takes the first
        // colour, and the empty set after it matches every other state, so that entry must stay
        // last.
        tab.setTextColor(new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_selected }, new int[0] }, new int[] {
                getResources().getColor(R.color.general__shared__fe6497),
                Color.parseColor("#333333") }));
        addPagesTabView(tab);
    }
}
