/*
 * A centred grey TextView with fixed text and a 200dp minimum height, so an empty result still
 * fills some visible space.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;

/**
 * Shown by a web list whose load found nothing.
 */
public class WebListEmptyView extends TextView {

    public WebListEmptyView(final Context context) {
        super(context);
        setText("暂无内容");
        setTextSize(16);
        setTextColor(Color.GRAY);
        setGravity(Gravity.CENTER);
        setMinHeight(UiUtils.dip2px(context, 200));
    }
}
