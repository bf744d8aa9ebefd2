/*
 * Keeps its items in one vertical LinearLayout inside the ScrollView, because a ScrollView holds a
 * single child. addItem appends a TextView and routes its click to the one listener field.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;

/**
 * A scrolling column of text items.
 */
public class DropDownListView extends ScrollView {

    private final LinearLayout mItemsView;
    private OnItemClickListener mListener = null;

    public DropDownListView(Context context) {
        super(context);
        mItemsView = new LinearLayout(context);
        mItemsView.setOrientation(LinearLayout.VERTICAL);
        addView(mItemsView);
    }

    public void addItem(final String text) {
        // The index is the child count at the moment of adding. Items here are only appended, so
        // it equals the row's position; for example, the third item added reports 2.
        final int index = mItemsView.getChildCount();
        TextView itemView = new TextView(getContext());
        int padding = UiUtils.dip2px(getContext(), 12);
        itemView.setPadding(padding, padding, padding, padding);
        itemView.setTextSize(16);
        itemView.setTextColor(Color.parseColor("#333333"));
        itemView.setText(text);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so a listener set after the items
                // were added still gets their clicks. With none set, a click does nothing.
                if (mListener != null) {
                    mListener.onItemClick(v, text, index);
                }
            }
        });
        mItemsView.addView(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, String text, int index);
    }
}
