/*
 * Applies the app's list styling to WebListView when it is built with an AttributeSet, which is
 * the only constructor offered.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.app.ui.utils.UiUtils;
import com.app.ui.view.WebListView;

/**
 * WebListView as the app shows it: a light grey ground with a gap between the rows.
 */
public class CustomWebListView extends WebListView {

    public CustomWebListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#f2f2f2"));
        setVerticalSpacing(UiUtils.dip2px(context, 10));
        // A transparent selector draws nothing when a row is pressed or focused.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
    }
}
