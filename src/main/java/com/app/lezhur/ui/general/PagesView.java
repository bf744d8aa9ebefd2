/*
 * Shows child pages laid out side by side in a horizontal scroll view and snaps each scroll
 * gesture to a page boundary. Scroll events go through one internal listener that forwards them to
 * every listener added through addOnScrollListener. On settling to IDLE it first runs the
 * overridable onShowingChildChanged hook with input disabled, and only then forwards IDLE. The
 * nested Scroller picks the target page at the end of a fling or drag and records the showing page
 * when motion stops, firing OnFlipListener on a change. mShowingIndex tracks the page the scroller
 * settled on, and mCurrentIndex tracks the page last reported through the hook.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.ui.gesture.Scrollable;
import com.app.ui.utils.UiUtils;
import com.app.ui.view.LinearScrollView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PagesView extends LinearScrollView implements PagesTabContext {

    public static interface OnFlipListener {

        public void onFlip(int oldPageIndex, int newPageIndex);
    }

    /**
     * Animation time in milliseconds per page moved.
     */
    private static final int ANIM_DURATION = 500;
    /**
     * Velocity and offset thresholds in dp; each is converted to pixels before being compared.
     */
    private static final int MIN_FLIP_VELOCITY = 30;
    private static final int MIN_FLIP_DIST = 30;

    /**
     * -1 until a page has been settled on or set through showChild.
     */
    private int mShowingIndex = -1;
    protected int mCurrentIndex = 0;

    private List<OnScrollListener> mOnScrollListeners = new LinkedList<OnScrollListener>();

    private OnFlipListener mOnFlipListener = null;

    public PagesView(final Context context) {
        this(context, null);
    }

    public PagesView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setThumbEnabled(false);
        setHorizontalOverScrollMode(OverScrollMode.NEVER);
        // On a change into IDLE, input is disabled until the hook's callback runs. The callback
        // then updates mCurrentIndex and only then forwards the IDLE state, so listeners see the
        // page the hook saw. Every other state is forwarded immediately.
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(final Scrollable container, final ScrollState oldState,
                    final ScrollState newState) {
                if (newState != oldState && newState == ScrollState.IDLE) {
                    setEnabled(false);
                    onShowingChildChanged(mCurrentIndex, getShowingPageIndex(), new Runnable() {
                        
                        @Override
                        public void run() {
                            setEnabled(true);
                            mCurrentIndex = getShowingPageIndex();
                            notifyOnScrollStateChange(container, oldState, newState);
                        }
                    });
                    
                } else {
                    notifyOnScrollStateChange(container, oldState, newState);
                }
            }

            @Override
            public void onScroll(final Scrollable container, final boolean viewportChanged) {
                notifyOnScroll(container, viewportChanged);
            }
        });
    }

    @Override
    protected Scroller newScroller() {
        return new Scroller();
    }

    /**
     * After a size change, scrolls back to the showing page's left edge so the page stays aligned;
     * the index is clamped to the last child.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (!changed) {
            return;
        }

        int showingIndex = Math.min(mShowingIndex, getChildCount() - 1);
        if (showingIndex >= 0) {
            scrollTo(getChildAt(showingIndex).getLeft(), 0);
        }
    }

    /**
     * The callback re-enables the view and delivers IDLE to listeners, so an override must run it,
     * or the view stays disabled.
     */
    protected void onShowingChildChanged(int oldIndex, int newIndex, final Runnable callback) {
        // sub class override this method to do something
        // You should call the callback function
        post(callback);
    }

    /**
     * Fires the flip listener only when the index actually changes.
     */
    private void setShowingChild(final int index) {
        if (mShowingIndex != index) {
            int oldShowingIndex = mShowingIndex;
            mShowingIndex = index;
            if (mOnFlipListener != null) {
                mOnFlipListener.onFlip(oldShowingIndex, mShowingIndex);

            }
        }
    }

    /**
     * Returns a page only when the viewport exactly matches its bounds, so during a scroll or
     * between pages it returns -1.
     */
    public int getShowingPageIndex() {
        int childCount = this.getChildCount();
        Rect viewport = getViewportBounds();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (viewport.equals(new Rect(child.getLeft(), child.getTop(), child.getRight(),
                    child.getBottom()))) {
                return i;
            }
        }
        return -1;
    }

    public void setOnFlipListener(final OnFlipListener listener) {
        mOnFlipListener = listener;
    }

    /**
     * Does nothing when no page is aligned (the index is then -1, so the next is 0) or when
     * already on the last page.
     */
    public void showNext() {
        int nextIndex = getShowingPageIndex() + 1;
        if (nextIndex < getChildCount()) {
            showPage(nextIndex);
        }
    }

    private int getFirstViewableChildIndex() {
        for (int i = 0; i < getChildCount(); ++i) {
            if (isChildViewable(i)) {
                return i;
            }
        }

        return -1;
    }

    private int getLastViewableChildIndex() {
        for (int i = getChildCount() - 1; i >= 0; --i) {
            if (isChildViewable(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Gives the horizontal offset from the viewport's left edge to the page's left edge.
     */
    private int getPageLeft(final int index) {
        return getChildAt(index).getLeft() - getViewportBounds().left;
    }

    /**
     * Jumps without animation and sets mShowingIndex directly, so the flip listener is not called.
     */
    public void showChild(final int index) {
        mShowingIndex = index;
        scrollBy(getPageLeft(index), 0);
    }

    public void addPageView(final View page, final LinearLayout.LayoutParams lp) {
        addView(page, lp);
    }

    @Override
    public void addOnScrollListener(final OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    private void notifyOnScroll(final Scrollable container, final boolean viewportChanged) {
        for (OnScrollListener listener : mOnScrollListeners) {
            listener.onScroll(container, viewportChanged);
        }
    }

    private void notifyOnScrollStateChange(final Scrollable container, final ScrollState oldState,
            final ScrollState newState) {
        for (OnScrollListener listener : mOnScrollListeners) {
            listener.onScrollStateChanged(container, oldState, newState);
        }
    }

    /**
     * The duration grows with the distance in pages. Example: moving from page 0 to 2 takes 2*500
     * = 1000ms, and 500ms when no page has been shown yet.
     */
    public void smoothShowChild(final int index, final Runnable onFinish, final Runnable onCancel) {
        scrollSmoothlyTo(getChildAt(index).getLeft(), 0,
                mShowingIndex < 0 ? ANIM_DURATION : Math.abs(index - mShowingIndex)
                        * ANIM_DURATION, onFinish, onCancel);
    }

    /**
     * Lists, in child order, every page whose bounds intersect the viewport; mid-scroll this holds
     * two pages.
     */
    @Override
    public List<Integer> getVisiableViewIndex() {
        List<Integer> viewIndex = new ArrayList<Integer>();
        int childs = getChildCount();
        Rect area = getViewportBounds();
        for (int i = 0; i < childs; ++i) {
            View child = getChildAt(i);
            if (area.intersects(child.getLeft(), child.getTop(), child.getRight(),
                    child.getBottom())) {
                viewIndex.add(i);
            }
        }

        return viewIndex;
    }

    @Override
    public void showPage(final int index) {
        smoothShowChild(index, null, null);
    }

    @Override
    public Rect getViewBounds(final int viewIndex) {
        View v = getChildAt(viewIndex);
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    protected class Scroller extends LinearScrollView.Scroller {

        @Override
        protected void onScrollStateChanged(final ScrollState oldState,
                final ScrollState newState) {
            // When motion stops, the first viewable child is recorded as the showing page; this is
            // posted so the update runs after the current scroll callback.
            if (newState != ScrollState.IDLE) {
                return;
            }

            final int showingIndex = getFirstViewableChildIndex();
            PagesView.this.post(new Runnable() {

                @Override
                public void run() {
                    setShowingChild(showingIndex);
                }
            });
        }

        @Override
        protected void onScroll(final boolean viewportChanged) {
            for (int i = 0; i < PagesView.this.getChildCount(); ++i) {
                PagesView.this.getChildAt(i).invalidate();
            }
        }

        /**
         * Multiplies the system touch slop by 3 x density rounded. Example: density 2 gives
         * slop*6.
         */
        @Override
        protected int getScrollSlop() {
            return UiUtils.getScaledTouchSlop(PagesView.this.getContext())
                    * Math.round(3.0f
                            * PagesView.this.getResources().getDisplayMetrics().density);
        }

        /**
         * Replaces free sliding with a snap to a single page boundary.
         */
        @Override
        protected void slide(final float velocityX, final float velocityY, final Runnable onFinish,
                final Runnable onCancel) {
            // With no pages, the base class slide handles the gesture.
            if (PagesView.this.getChildCount() < 1) {
                super.slide(velocityX, velocityY, onFinish, onCancel);
                return;
            }

            int showingIndex = Math.min(mShowingIndex, getChildCount() - 1);
            int nextIndex = showingIndex;
            // A fast fling of at least 30dp goes to the last viewable page for positive velocity
            // and to the first for negative.
            if (Float.compare(Math.abs(velocityX), UiUtils.dip2px(getContext(),
                    MIN_FLIP_VELOCITY)) >= 0) {
                if (velocityX > 0.0f) {
                    nextIndex = getLastViewableChildIndex();
                } else {
                    nextIndex = getFirstViewableChildIndex();
                }
            } else {
                // A slow release with no settled page keeps nextIndex at -1, so no snap happens
                // below.
                if (showingIndex < 0) {
                    // do nothing
                } else if (!isChildViewable(mShowingIndex)) {

                    int firstViewable = getFirstViewableChildIndex();
                    int firstCenter = (PagesView.this.getChildAt(firstViewable).getLeft()
                            + PagesView.this.getChildAt(firstViewable).getRight()) / 2;
                    int lastViewable = getLastViewableChildIndex();
                    int lastCenter = (PagesView.this.getChildAt(lastViewable).getLeft()
                            + PagesView.this.getChildAt(lastViewable).getRight()) / 2;
                    if (Math.abs(firstCenter - getViewportBounds().centerX()) >= Math
                            .abs(lastCenter - getViewportBounds().centerX())) {
                        nextIndex = firstViewable;
                    } else {
                        nextIndex = lastViewable;
                    }
                } else {
                    int showingCenter = (PagesView.this.getChildAt(showingIndex).getLeft()
                            + PagesView.this.getChildAt(showingIndex).getRight()) / 2;
                    // A page dragged 30dp or more off centre flips to its neighbour: with its
                    // centre right of the viewport centre it goes to the first viewable page,
                    // otherwise to the last; a smaller drag snaps back.
                    if (Math.abs(showingCenter - getViewportBounds().centerX()) >= UiUtils
                            .dip2px(getContext(), MIN_FLIP_DIST)) {
                        if (showingCenter - getViewportBounds().centerX() > 0) {
                            nextIndex = getFirstViewableChildIndex();
                        } else {
                            nextIndex = getLastViewableChildIndex();
                        }
                    }
                }
            }

            View to = PagesView.this.getChildAt(nextIndex);
            // getChildAt returns null for an index out of range such as -1, and then no slide is
            // started.
            if (null != to) {
                super.slide(to.getLeft() - getViewportBounds().left, 0.0f, ANIM_DURATION, false
                        , onFinish, onCancel);
            }
        }
    }
}
