/*
 * Puts a title TextView above a DropDownListView in a white column and passes items through to the
 * list. setOnItemClickListener wraps the caller's listener so that every pick is reported first
 * and then dismisses the dialog.
 */
package com.app.lezhur.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;

/**
 * A titled list to pick one item from; picking an item dismisses the dialog.
 */
public class SpirtListDialog extends Dialog {

    private final DropDownListView mListView;

    public SpirtListDialog(Context context, String title) {
        super(context);
        // Must come before setContentView, as the framework requires. The title shown is the
        // dialog's own TextView, not the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        int padding = UiUtils.dip2px(context, 15);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.parseColor("#fe6497"));
        titleView.setText(title);
        rootView.addView(titleView);
        mListView = new DropDownListView(context);
        rootView.addView(mListView);
        setContentView(rootView);
    }

    public void addListItem(String text) {
        mListView.addItem(text);
    }

    /**
     * The listener must not be null, because it is called without a check. Setting a listener
     * replaces any earlier one, since DropDownListView keeps a single listener. Until one is set,
     * picking an item leaves the dialog open.
     */
    public void setOnItemClickListener(final DropDownListView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(new DropDownListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String text, int index) {
                // The caller runs before dismiss(), so it sees the dialog still showing. If it
                // throws, the dismiss never happens.
                listener.onItemClick(view, text, index);
                dismiss();
            }
        });
    }
}
