/*
 * Builds the dialog body in code: a ProgressBar followed by a message TextView in a white row,
 * installed with setContentView. Callers set the text through setMessage.
 */
package com.app.lezhur.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;

/**
 * A spinner with a line of text, shown while something runs.
 */
public class LzProgressDialog extends Dialog {

    private final TextView mMessageView;

    public LzProgressDialog(Context context) {
        super(context);
        // Must run before setContentView, which the framework requires for window features. It
        // removes the title area so only the row shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = UiUtils.dip2px(context, 15);
        LinearLayout rootView = new LinearLayout(context);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setPadding(padding, padding, padding, padding);
        rootView.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setPadding(padding, 0, 0, 0);
        mMessageView.setTextColor(Color.parseColor("#333333"));
        rootView.addView(mMessageView);
        setContentView(rootView);
    }

    public void setMessage(String message) {
        // Can be called before or after show(), because the text view exists from construction on.
        mMessageView.setText(message);
    }
}
