/*
 * A LinearLayout that measures and places its own children so the content can outgrow the view,
 * and scrolls it along the orientation. onMeasure and onLayout stack the visible children and
 * record the content size used by clamp and the scroll bars. Touches go through trackTouch from
 * both touch callbacks. Past the slop the content follows the finger, and on release the Scroller
 * turns the velocity into a slide that scrollSmoothlyTo runs. mAnimator is set while a slide runs,
 * and each state change and move goes to the Scroller before the listener.
 */
package com.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.app.ui.gesture.Scrollable;
import com.app.ui.utils.UiUtils;

/**
 * Lines its children up along the orientation, each as long as it asks (MATCH_PARENT means the
 * viewport's length), and lets the user drag and fling the content under the viewport. The
 * Scroller decides the slop and where a release slides to.
 */
public class LinearScrollView extends LinearLayout implements Scrollable {

    public enum OverScrollMode {
        NEVER,
    }

    /**
     * Release velocities are in pixels per VELOCITY_UNITS milliseconds.
     */
    private static final int VELOCITY_UNITS = 100;
    /**
     * Length in ms of the slide after a release.
     */
    private static final int SLIDE_DURATION = 500;

    private Scroller mScroller = null;
    private OnScrollListener mOnScrollListener = null;
    private ScrollState mScrollState = ScrollState.IDLE;
    /**
     * The smooth scroll in progress, or null; a gesture that starts while it runs is not followed.
     */
    private ValueAnimator mAnimator = null;
    private VelocityTracker mVelocityTracker = null;
    /**
     * Whether the current gesture is followed; decided on down, cleared on up or cancel.
     */
    private boolean mTracking = false;
    /**
     * Set once a move passes the slop; from then on onInterceptTouchEvent takes the gesture from
     * the children.
     */
    private boolean mDragging = false;
    private float mDownX;
    private float mDownY;
    /**
     * Where the last whole-pixel move was measured from, so fractions carry over between moves.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Set by onLayout; both are 0 before the first layout, so any clamp then gives 0.
     */
    private int mContentWidth = 0;
    private int mContentHeight = 0;

    public LinearScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once, from the first getScroller(); a subclass returns its own Scroller here.
     */
    protected Scroller newScroller() {
        return new Scroller();
    }

    private Scroller getScroller() {
        // Made on first use: a subclass's scroller may need the subclass's fields.
        if (mScroller == null) {
            mScroller = newScroller();
        }
        return mScroller;
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setThumbEnabled(final boolean enabled) {
        setHorizontalScrollBarEnabled(enabled);
        setVerticalScrollBarEnabled(enabled);
    }

    /**
     * NEVER is the only mode: a drag stops at the content's edges.
     */
    public void setHorizontalOverScrollMode(final OverScrollMode mode) {
    }

    /**
     * The visible area in content coordinates: scrollY 300 and height 800 give top 300, bottom
     * 1100.
     */
    public Rect getViewportBounds() {
        return new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(),
                getScrollY() + getHeight());
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    /**
     * An index out of range gives null and false. Rect.intersects needs real overlap, so a child
     * that only touches the viewport's edge does not count.
     */
    public boolean isChildViewable(final int index) {
        View child = getChildAt(index);
        return child != null && child.getVisibility() != GONE
                && Rect.intersects(getViewportBounds(), new Rect(child.getLeft(), child.getTop(),
                        child.getRight(), child.getBottom()));
    }

    public void scrollSmoothlyTo(final int x, final int y, final int duration,
            final Runnable onFinish, final Runnable onCancel) {
        // The old animation's end runs its onCancel at once and skips setting IDLE, so no IDLE
        // report falls between two slides.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final int fromX = getScrollX();
        final int fromY = getScrollY();
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(Math.max(0, duration));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // DecelerateInterpolator eases f from 0 to 1, fast at first; going from scrollY 0
                // to 200, f = 0.5 gives 100.
                scrollTo(fromX + Math.round((x - fromX) * f), fromY + Math.round((y - fromY) * f));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled = false;

            @Override
            public void onAnimationCancel(final Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Cleared before the runnables run, so work they start sees no slide in progress.
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                if (mCancelled) {
                    // The one that cancelled it reports the state from now on.
                    run(onCancel);
                    return;
                }
                // Lands on the exact target, whatever the last rounded frame reached.
                scrollTo(x, y);
                setScrollState(ScrollState.IDLE);
                run(onFinish);
            }
        });
        mAnimator = animator;
        setScrollState(ScrollState.FLING);
        animator.start();
    }

    private static void run(final Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Setting the current state again reports nothing.
     */
    private void setScrollState(final ScrollState state) {
        ScrollState old = mScrollState;
        if (old == state) {
            return;
        }
        mScrollState = state;
        getScroller().onScrollStateChanged(old, state);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, old, state);
        }
    }

    /**
     * Runs for every change of the scroll position, whether from a drag, a slide or an outside
     * scrollTo, and always reports the viewport as changed.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        getScroller().onScroll(true);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, true);
        }
    }

    /**
     * Keeps an offset between 0 and content minus viewport: content 2000 and viewport 800 turn
     * 1500 into 1200. Content shorter than the viewport gives 0.
     */
    private int clamp(final int value, final int contentLength, final int viewportLength) {
        return Math.max(0, Math.min(value, contentLength - viewportLength));
    }

    private void dragBy(final int dx, final int dy) {
        if (getOrientation() == HORIZONTAL) {
            scrollTo(clamp(getScrollX() + dx, mContentWidth, getWidth()), getScrollY());
        } else {
            scrollTo(getScrollX(), clamp(getScrollY() + dy, mContentHeight, getHeight()));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Every event passes through trackTouch here, so children keep the gesture until the slop
        // is passed; once this returns true, the rest goes to onTouchEvent.
        return trackTouch(ev) && mDragging;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Reached directly when no child takes the down; returning true keeps the gesture coming
        // here.
        return trackTouch(ev);
    }

    /**
     * Returns whether the gesture is followed: it started while enabled and not sliding.
     */
    private boolean trackTouch(final MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A gesture that begins during a slide is not followed, so it neither stops the slide
            // nor drags.
            mTracking = isEnabled() && mAnimator == null;
            mDragging = false;
            mLastX = mDownX = ev.getX();
            mLastY = mDownY = ev.getY();
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.clear();
        }
        if (!mTracking) {
            return false;
        }
        mVelocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE && !mDragging) {
            boolean horizontal = getOrientation() == HORIZONTAL;
            float main = horizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
            float cross = horizontal ? ev.getY() - mDownY : ev.getX() - mDownX;
            // A drag needs the main-axis distance to pass the slop and to exceed the cross-axis
            // one. Horizontal with slop 16, a move of 20 across and 5 down starts it, but 20
            // across and 30 down does not.
            if (Math.abs(main) > getScroller().getScrollSlop() && Math.abs(main) > Math.abs(cross)) {
                mDragging = true;
                // Measured from here on, so the distance spent on the slop does not make the
                // content jump.
                mLastX = ev.getX();
                mLastY = ev.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setScrollState(ScrollState.DRAG);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Whole pixels move; the fractions stay in mLastX/mLastY.
            int dx = (int) (mLastX - ev.getX());
            int dy = (int) (mLastY - ev.getY());
            // Only whole pixels are taken: a finger 10.7 px further left gives dx = 10, scrollX
            // grows by 10, and 0.7 px waits for the next move.
            mLastX -= dx;
            mLastY -= dy;
            dragBy(dx, dy);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancel ends the gesture like an up, sliding with the last velocity.
            mTracking = false;
            if (mDragging) {
                mDragging = false;
                mVelocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
                // Negated: a positive velocity moves the content towards its end.
                getScroller().slide(-mVelocityTracker.getXVelocity(),
                        -mVelocityTracker.getYVelocity(), null, null);
                // A Scroller whose slide starts no smooth scroll leaves mAnimator null, so IDLE is
                // set here; otherwise the animation's end sets it.
                if (mAnimator == null) {
                    setScrollState(ScrollState.IDLE);
                }
            }
        }
        return true;
    }

    /**
     * The main-axis spec of a child: MATCH_PARENT fills the viewport, WRAP_CONTENT is unbounded.
     */
    private static int getMainMeasureSpec(final int parentSpec, final int padding, final int size) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        // MATCH_PARENT under a bounded parent gets its size less padding and margins, so 800 less
        // 20 gives exactly 780. WRAP_CONTENT, or MATCH_PARENT under an unbounded parent, gets
        // UNSPECIFIED so the child takes its full length.
        if (size == LayoutParams.MATCH_PARENT
                && MeasureSpec.getMode(parentSpec) != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(parentSpec) - padding), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The main axis sums child lengths with their margins and the cross axis takes the
        // largest; layout weights play no part.
        final boolean horizontal = getOrientation() == HORIZONTAL;
        final int paddingH = getPaddingLeft() + getPaddingRight();
        final int paddingV = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int marginsH = lp.leftMargin + lp.rightMargin;
            int marginsV = lp.topMargin + lp.bottomMargin;
            if (horizontal) {
                child.measure(getMainMeasureSpec(widthMeasureSpec, paddingH + marginsH, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, paddingV + marginsV, lp.height));
                width += child.getMeasuredWidth() + marginsH;
                height = Math.max(height, child.getMeasuredHeight() + marginsV);
            } else {
                child.measure(getChildMeasureSpec(widthMeasureSpec, paddingH + marginsH, lp.width),
                        getMainMeasureSpec(heightMeasureSpec, paddingV + marginsV, lp.height));
                width = Math.max(width, child.getMeasuredWidth() + marginsH);
                height += child.getMeasuredHeight() + marginsV;
            }
        }
        // resolveSize lets an exact spec win, so a view given 800 stays 800 however long the
        // content is; the excess is what scrolls.
        setMeasuredDimension(resolveSize(width + paddingH, widthMeasureSpec),
                resolveSize(height + paddingV, heightMeasureSpec));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        final boolean horizontal = getOrientation() == HORIZONTAL;
        // Children go one after another in content coordinates from inside the padding; l, t, r
        // and b are not used.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int right = x;
        int bottom = y;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
            right = Math.max(right, child.getRight() + lp.rightMargin);
            bottom = Math.max(bottom, child.getBottom() + lp.bottomMargin);
            if (horizontal) {
                x = child.getRight() + lp.rightMargin;
            } else {
                y = child.getBottom() + lp.bottomMargin;
            }
        }
        // Vertically, paddings of 10 and children 100 and 200 high give tops 10 and 110, bottom
        // 310 and a content height of 320.
        mContentWidth = right + getPaddingRight();
        mContentHeight = bottom + getPaddingBottom();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mContentWidth;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mContentHeight;
    }

    /**
     * How the view follows the user: the slop before a drag starts and where a release slides to.
     * Subclasses override it and hand theirs out from newScroller().
     */
    protected class Scroller {

        protected void onScrollStateChanged(final ScrollState oldState,
                final ScrollState newState) {
        }

        protected void onScroll(final boolean viewportChanged) {
        }

        /**
         * Pixels the finger must travel along the main axis before a drag starts.
         */
        protected int getScrollSlop() {
            return UiUtils.getScaledTouchSlop(LinearScrollView.this.getContext());
        }

        /**
         * Velocities are in pixels per VELOCITY_UNITS ms; the content goes on for three such
         * spans, stopping at its edges.
         */
        protected void slide(final float velocityX, final float velocityY, final Runnable onFinish,
                final Runnable onCancel) {
            // A flick up at 2000 px/s arrives here as 200 after the negation in trackTouch, so the
            // target lies 600 px further on, reached in 500 ms.
            slide(velocityX * 3, velocityY * 3, SLIDE_DURATION, false, onFinish, onCancel);
        }

        /**
         * Moves the viewport by (dx, dy) in duration ms. Without overScroll it stops at the
         * content's edges.
         */
        protected void slide(final float dx, final float dy, final int duration,
                final boolean overScroll, final Runnable onFinish, final Runnable onCancel) {
            int x = getScrollX() + Math.round(dx);
            int y = getScrollY() + Math.round(dy);
            // Both axes are clamped, so even a cross-axis velocity cannot carry the content past
            // its edges.
            if (!overScroll) {
                x = clamp(x, mContentWidth, getWidth());
                y = clamp(y, mContentHeight, getHeight());
            }
            scrollSmoothlyTo(x, y, duration, onFinish, onCancel);
        }
    }
}
