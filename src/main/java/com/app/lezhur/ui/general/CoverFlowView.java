/*
 * Wraps each item view in its own FrameLayout page and hands that page to PagesView, sized by
 * getDefaultPicWidth(); getCurShowingIndex maps the viewport centre back to a page index.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A pager of item views, each on a page getDefaultPicWidth() wide.
 */
public class CoverFlowView extends PagesView {

    public CoverFlowView(final Context context) {
        super(context);
    }

    public void addItemView(final View view, final FrameLayout.LayoutParams lp) {
        FrameLayout page = new FrameLayout(getContext());
        page.addView(view, lp);
        addPageView(page, new LinearLayout.LayoutParams(getDefaultPicWidth(),
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (getChildCount() == 1) {
            // The first item shows from the start, so the first drag already snaps.
            showChild(0);
        }
    }

    /**
     * The item under the viewport's center, also while it moves.
     */
    public int getCurShowingIndex() {
        int center = getViewportBounds().centerX();
        // Scans left to right for the first page whose right edge reaches the centre. The last
        // page is never tested, so it is the fallback. Example: pages 300 wide and a centre at 450
        // give index 1, since page 0 ends at 300 and page 1 ends at 600.
        for (int i = 0; i < getChildCount() - 1; ++i) {
            if (getChildAt(i).getRight() >= center) {
                return i;
            }
        }
        return getChildCount() - 1;
    }

    /**
     * addItemView uses this as each page's layout width. MATCH_PARENT makes each page fill its
     * parent; a subclass may return a pixel width instead.
     */
    protected int getDefaultPicWidth() {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }
}
