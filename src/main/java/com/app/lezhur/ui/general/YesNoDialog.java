/*
 * Builds a title, a prompt and a right-aligned row of cancel and OK labels in code, and setters
 * change their text later. OK calls the protected onYes hook, whose default only dismisses. A
 * subclass that overrides it to act must call dismiss() or super.onYes() if the dialog should
 * close.
 */
package com.app.lezhur.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ilezhur.R;
import com.app.ui.utils.UiUtils;

/**
 * Title, prompt and two buttons. OK runs onYes, cancel only dismisses.
 */
public class YesNoDialog extends Dialog {

    private final TextView mTitleView;
    private final TextView mPromptView;
    private final TextView mOkView;
    private final TextView mCancelView;

    public YesNoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = UiUtils.dip2px(context, 15);
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        // The bottom padding is zero because the buttons carry their own 12dp padding.
        rootView.setPadding(padding, padding, padding, 0);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(17);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        rootView.addView(mTitleView);
        mPromptView = new TextView(context);
        mPromptView.setTextColor(Color.parseColor("#666666"));
        mPromptView.setPadding(0, padding, 0, padding);
        rootView.addView(mPromptView);

        LinearLayout buttonsView = new LinearLayout(context);
        // The row packs its children to the right. Cancel is added first, so OK ends up rightmost.
        buttonsView.setGravity(Gravity.RIGHT);
        mCancelView = newButton(context, R.string.general__shared__cancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonsView.addView(mCancelView);
        mOkView = newButton(context, R.string.general__shared__ok);
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss here; closing is left to onYes.
                onYes();
            }
        });
        buttonsView.addView(mOkView);
        rootView.addView(buttonsView);
        setContentView(rootView);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setPrompt(String prompt) {
        mPromptView.setText(prompt);
    }

    /**
     * Takes a string resource id and replaces the default OK label set in the constructor.
     */
    public void setOkLabel(int resId) {
        mOkView.setText(resId);
    }

    public void setCancelLabel(int resId) {
        mCancelView.setText(resId);
    }

    protected void onYes() {
        dismiss();
    }

    /**
     * Shared by both buttons. It gives them the same padding and colour; only the label differs.
     */
    private static TextView newButton(Context context, int resId) {
        TextView button = new TextView(context);
        int padding = UiUtils.dip2px(context, 12);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(context.getResources().getColor(R.color.general__shared__fe6497));
        button.setText(resId);
        return button;
    }
}
