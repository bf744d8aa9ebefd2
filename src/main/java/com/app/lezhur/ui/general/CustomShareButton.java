/*
 * Styles a plain TextView as a filled button, all in its constructor: 12dp padding on every side
 * and centred 16sp white text over the shared colour resource.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.app.ilezhur.R;
import com.app.ui.utils.UiUtils;

/**
 * The app's pink text button.
 */
public class CustomShareButton extends TextView {

    public CustomShareButton(Context context) {
        super(context);
        int padding = UiUtils.dip2px(context, 12);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(16);
        setTextColor(Color.WHITE);
        setBackgroundColor(context.getResources().getColor(R.color.general__shared__fe6497));
    }
}
