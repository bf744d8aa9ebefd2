/*
 * Draws a horizontal row of equal-width page tabs with a sliding indicator rectangle that follows
 * the scroll position of a PagesTabContext. The bar registers itself as a scroll listener on that
 * context. Each scroll event invalidates the bar so that draw() recomputes the indicator's centre
 * and width from the viewport. When scrolling settles to IDLE, the bar moves the selected state to
 * the showing page and notifies its listener. Tapping a tab asks the context to show that page.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.app.ui.gesture.Scrollable;

import java.util.List;

public class PagesTabBar extends LinearLayout implements Scrollable.OnScrollListener {

    /**
     * Receives the new and previous selected indices once scrolling has settled.
     */
    public interface onSelectedTabChangeListener {
        public void onSelectedTabChanged(int newIndex, int oldIndex);
    };

    private PagesTabContext mPagesTabContext;
    /**
     * Index of the tab that holds the selected state; it starts at 0.
     */
    private int mSelectedTabIndex;
    /**
     * Indicator thickness in pixels, set through setIndicatorAttr.
     */
    private int mIndicatorHeight;
    private Paint mPaint = new Paint();
    private onSelectedTabChangeListener mListener;

    /**
     * Wraps a tab's content centred in a frame, so the indicator can size itself to the content
     * rather than the whole cell.
     */
    private class PagesTabView extends FrameLayout {
        private View mContentView;

        private PagesTabView(Context context, final View contentView) {
            super(context);

            mContentView = contentView;
            addView(mContentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        private int getTabWidth() {
            return mContentView.getWidth();
        }

        /**
         * Gives the centre relative to this frame, so callers must add the frame's own left.
         */
        private int getTabCenter() {
            return mContentView.getLeft() + mContentView.getWidth() / 2;
        }
    }

    public PagesTabBar(Context context) {
        this(context, null);
    }

    public PagesTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setStaticTransformationsEnabled(true);
    }

    /**
     * Needs the context to be set and index to be a valid child; it starts the page scroll and
     * marks the tab selected at once.
     */
    public void setSelectedTab(final int index) {
        mPagesTabContext.showPage(index);
        getChildAt(index).setSelected(true);
    }

    /**
     * Registers this bar for the context's scroll events; draw and the tab clicks need it to be
     * set first.
     */
    public void setPagesTabContext(final PagesTabContext tabContext) {
        mPagesTabContext = tabContext;
        mPagesTabContext.addOnScrollListener(this);
    }

    public void setIndicatorAttr(final int color, final int height) {
        mPaint.setColor(color);
        mIndicatorHeight = height;
    }

    /**
     * Appends a tab with weight 1 and zero width, so all tabs share the bar width equally.
     */
    public void addPagesTabView(final View view) {
        PagesTabView pagesTabView = new PagesTabView(getContext(), view);
        pagesTabView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                mPagesTabContext.showPage(indexOfChild(v));
            }
        });
        addView(pagesTabView, getChildCount(), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnSelectedTabChangeListener(onSelectedTabChangeListener listener) {
        mListener = listener;
    }

    /**
     * Draws the indicator after the children, 5px above the bottom edge. Example: width 100 and
     * centre 300 give left 250 and right 350.
     */
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        int width = calcIndicatorDrawingWidth();
        int center = calcIndicatorDrawingCenter();
        int left = center - (width >> 1);
        int right = center + (width >> 1);
        int top = getHeight() - mIndicatorHeight - 5;
        int bottom = getHeight() - 5;
        canvas.drawRect(left, top, right, bottom, mPaint);
    }

    /**
     * Interpolates linearly between the first and last tab centres by scroll progress. rect.right
     * - rect.width() is the viewport left. Example: viewport 1080 wide in 3240 of content at left
     * 1080 gives rate 0.5, halfway between the two centres.
     */
    private int calcIndicatorDrawingCenter() {
        PagesTabView firstTab = (PagesTabView) getChildAt(0);
        PagesTabView lastTab = (PagesTabView) getChildAt(getChildCount() - 1);
        final Rect rect = mPagesTabContext.getViewportBounds();

        int fromCenter = firstTab.getLeft() + firstTab.getTabCenter();
        int toCenter = lastTab.getLeft() + lastTab.getTabCenter();

        float rate = (1.0f * (rect.right - rect.width()) / (mPagesTabContext.getContentWidth() - rect.width()));
        return Math.round((toCenter - fromCenter) * rate) + fromCenter;
    }

    /**
     * While two pages with differently wide tabs are visible, blends from the narrower width
     * toward the wider one by how much of the wider tab's page is still in the viewport.
     */
    private int calcIndicatorDrawingWidth() {
        final Rect rect = mPagesTabContext.getViewportBounds();
        List<Integer> visiableIndex = mPagesTabContext.getVisiableViewIndex();
        int fromWidth = 0;

        // Example: widths 80 and 120, with 270px of the wider tab's page left in a 1080px
        // viewport, give 80 + 40*0.25 = 90.
        if (visiableIndex.size() == 2) {
            fromWidth = ((PagesTabView) getChildAt(visiableIndex.get(0))).getTabWidth();
            int toWidth = ((PagesTabView) getChildAt(visiableIndex.get(1))).getTabWidth();
            if (fromWidth != toWidth) {

                int longTabPageIndex;
                if (fromWidth < toWidth) {
                    longTabPageIndex = visiableIndex.get(1);
                } else {
                    longTabPageIndex = visiableIndex.get(0);
                }

                final Rect longTabRect = mPagesTabContext.getViewBounds(longTabPageIndex);
                int remainPartWidth;
                // Measures the visible part of the wider tab's page from whichever viewport edge
                // it overlaps.
                if (longTabRect.left < rect.left) {
                    remainPartWidth = longTabRect.right - rect.left;
                } else {
                    remainPartWidth = rect.right - longTabRect.left;
                }

                float rate = 1.0f * remainPartWidth / rect.width();
                return Math.round(Math.min(fromWidth, toWidth) + Math.abs(fromWidth - toWidth) * rate);
            }
        } else if (visiableIndex.size() == 1) {
            fromWidth = ((PagesTabView) getChildAt(visiableIndex.get(0))).getTabWidth();
        }
        return fromWidth;
    }

    @Override
    public void onScrollStateChanged(final Scrollable container, final Scrollable.ScrollState oldState,
            final Scrollable.ScrollState newState) {
        // Redraws on every state change so the indicator matches the final position.
        invalidate();
        // Selection is updated only on a real change into IDLE.
        if (newState == oldState || newState != Scrollable.ScrollState.IDLE) {
            return;
        }

        int old = mSelectedTabIndex;
        // Clamps the old index at 0 before clearing its selected state.
        getChildAt(old > 0 ? old : 0).setSelected(false);
        mSelectedTabIndex = mPagesTabContext.getShowingPageIndex();
        getChildAt(mSelectedTabIndex).setSelected(true);
        if (mListener != null) {
            mListener.onSelectedTabChanged(mSelectedTabIndex, old);
        }
    }

    @Override
    public void onScroll(final Scrollable container, final boolean viewportChanged) {
        invalidate();
    }
}
