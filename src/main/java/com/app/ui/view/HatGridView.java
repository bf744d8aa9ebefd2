/*
 * A GridView whose click listener receives the grid itself, the item view and the position, and
 * whose padding the rows can scroll through.
 */
package com.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A vertically scrolling grid of item views.
 */
public class HatGridView extends GridView {

    public interface OnItemClickListener {
        public void onItemClick(HatGridView gridView, View itemView, int pos);
    }

    public HatGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The rows scroll through the padding, so the last row can rise above whatever covers the
     * bottom.
     */
    public void setListPadding(final int left, final int top, final int right, final int bottom) {
        setPadding(left, top, right, bottom);
        setClipToPadding(false);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // null clears click handling; otherwise the listener is wrapped, dropping the row id.
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // Hands over HatGridView.this rather than the AdapterView parent, so the listener
                // needs no cast.
                listener.onItemClick(HatGridView.this, view, position);
            }
        });
    }
}
