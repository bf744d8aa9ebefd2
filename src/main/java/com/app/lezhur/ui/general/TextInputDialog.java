/*
 * Lays out a title, a single-line EditText prefilled with the given text and a right-aligned OK
 * label in a white column. Only OK reads the text. It passes the current contents to the listener
 * and dismisses only on a true result, which lets the listener reject input and keep editing.
 */
package com.app.lezhur.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ilezhur.R;
import com.app.ui.utils.UiUtils;

/**
 * Edits one line of text. OK hands it to the listener, which keeps the dialog open by returning
 * false.
 */
public class TextInputDialog extends Dialog {

    public TextInputDialog(Context context, String title, String text, final OnFinishListener listener) {
        super(context);
        // Must precede setContentView. It drops the window title because titleView takes its
        // place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = UiUtils.dip2px(context, 15);
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        // No bottom padding, because the OK label's own padding spaces it from the edge.
        rootView.setPadding(padding, padding, padding, 0);

        TextView titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setText(title);
        rootView.addView(titleView);
        final EditText editView = new EditText(context);
        editView.setSingleLine();
        editView.setText(text);
        rootView.addView(editView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView okView = new TextView(context);
        okView.setPadding(padding, padding, padding, padding);
        okView.setTextColor(context.getResources().getColor(R.color.general__shared__fe6497));
        okView.setText(R.string.general__shared__ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time as a String copy. The listener must not be null,
                // since it is called without a check.
                if (listener.onFinish(editView.getText().toString())) {
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inside a vertical LinearLayout, this gravity aligns the OK label with the right edge. It
        // works only because the label's width is WRAP_CONTENT.
        okParams.gravity = Gravity.RIGHT;
        rootView.addView(okView, okParams);
        setContentView(rootView);
    }

    public interface OnFinishListener {
        public boolean onFinish(String text);
    }
}
