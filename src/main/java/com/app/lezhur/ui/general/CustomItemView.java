/*
 * Builds a horizontal settings row in code from three parts: a fixed-size icon, a text label that
 * stretches, and a coloured number label at the right edge. Callers fill the row through the
 * setters after construction.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;

/**
 * A settings row: icon, text and a number on the right.
 */
public class CustomItemView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTextView;
    private final TextView mNumView;

    public CustomItemView(Context context) {
        super(context);
        // One 15dp value pads both sides of the row and also sets the gap between the icon and the
        // text.
        int padding = UiUtils.dip2px(context, 15);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(UiUtils.dip2px(context, 50));

        mIconView = new ImageView(context);
        int iconSize = UiUtils.dip2px(context, 24);
        addView(mIconView, new LayoutParams(iconSize, iconSize));
        mTextView = new TextView(context);
        mTextView.setPadding(padding, 0, 0, 0);
        mTextView.setTextSize(16);
        mTextView.setTextColor(Color.parseColor("#333333"));
        // Zero width with weight 1 gives the text all the space left over, which pushes the number
        // view to the right edge.
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mNumView = new TextView(context);
        mNumView.setTextColor(Color.parseColor("#fe6497"));
        addView(mNumView);
    }

    public void hideNumView() {
        // GONE rather than INVISIBLE, so the hidden number leaves no empty gap at the end of the
        // row.
        mNumView.setVisibility(GONE);
    }

    public void setItemText(String text) {
        mTextView.setText(text);
    }

    public void setItemIcon(int resId) {
        mIconView.setImageResource(resId);
    }
}
