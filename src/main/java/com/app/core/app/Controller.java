/*
 * Keeps a tree of UI pieces in two nested states. Attached comes down from the root, which
 * ManagedActivity attaches in onCreate. Active runs only along the chain of activated subs. attach
 * visits a controller before its subs and detach visits it after them. setActive(true) runs
 * onActive, then any queued runOnActive work, then brings up the active sub; setActive(false)
 * turns that sub off as well. dispatchBack walks the same chain of active subs, deepest first.
 */
package com.app.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.LinkedList;

/**
 * A piece of UI with a content view, in a tree of controllers. A sub is attached when its parent
 * is attached (the root by its {@link ManagedActivity}), and active while its parent is active and
 * has activated it. Back presses go to the active sub first.
 */
public class Controller {
    /**
     * Resolved once in the constructor, so every controller built on the same activity shares that
     * activity's single ManagedContext.
     */
    private final ManagedContext mContext;
    /**
     * Subs in the order they were added; attach and detach visit them in this order.
     */
    private final LinkedList<Controller> mSubList = new LinkedList<Controller>();
    /**
     * Work queued by runOnActive while inactive, run first in, first out on the next activation.
     */
    private final LinkedList<Runnable> mOnActiveList = new LinkedList<Runnable>();
    // Runs the runLater work; what is still pending when this controller is detached is dropped.
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mContentView = null;
    private Controller mParent = null;
    /**
     * The one sub that may be active. It can be chosen while this controller is inactive, and it
     * is active only while this controller is.
     */
    private Controller mActiveSub = null;
    /**
     * Guards attach and detach so that repeated calls do nothing.
     */
    private boolean mAttached = false;
    private boolean mActive = false;
    /**
     * Set on the first activation, so onActive gets firstTime true exactly once in the
     * controller's life.
     */
    private boolean mEverActive = false;

    /**
     * Through ManagedContext.of, passing the activity or its ManagedContext gives the same
     * wrapper. The argument must also be a Context, or the cast throws.
     */
    public Controller(ManagedContextBase managedContext) {
        mContext = ManagedContext.of((Context) managedContext);
    }

    public ManagedContext getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mContext.getActivity();
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Call once the sub's view is placed: the sub is attached now if this controller is, else when
     * this one is.
     */
    public void addSubController(Controller sub) {
        // Adding the same sub twice does nothing, so a sub is never listed twice.
        if (mSubList.contains(sub)) {
            return;
        }
        // requestDetach follows this link to reach the parent.
        sub.mParent = this;
        mSubList.add(sub);
        // If this controller is not attached yet, its own attach walks mSubList later and attaches
        // the sub then.
        if (mAttached) {
            sub.attach();
        }
    }

    public void removeSubController(Controller sub) {
        // An unknown sub is ignored, so a second removal does nothing.
        if (!mSubList.remove(sub)) {
            return;
        }
        // The sub is made inactive before it is detached, in the same order onDestroy uses for the
        // root.
        if (mActiveSub == sub) {
            mActiveSub = null;
            sub.setActive(false);
        }
        sub.detach();
        // Cleared last, so the sub's onDetachFromStub still sees its parent.
        sub.mParent = null;
    }

    /**
     * Makes the sub the active one in place of the previous; it runs onActive now if this
     * controller is active, else when this one becomes active.
     */
    public void activate(Controller sub) {
        // Activating the current sub again does nothing, so its onActive does not rerun.
        if (sub == mActiveSub) {
            return;
        }
        // The old sub goes inactive before the new one comes up, so two subs are never active
        // together.
        if (mActiveSub != null) {
            mActiveSub.setActive(false);
        }
        mActiveSub = sub;
        // Passing null only turns off the current sub. While this controller is inactive the sub
        // is just recorded, and this controller's own setActive(true) activates it later.
        if (mActive && sub != null) {
            sub.setActive(true);
        }
    }

    /**
     * Runs now if active, else on the next activation.
     */
    public void runOnActive(Runnable runnable) {
        if (mActive) {
            runnable.run();
        } else {
            mOnActiveList.add(runnable);
        }
    }

    /**
     * Posting ignores the attached and active state. The runnable fires on the main looper after
     * delayMs unless detach removes it first.
     */
    public void runLater(Runnable runnable, long delayMs) {
        mHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Asks the parent to take this controller off; returns whether it agreed.
     */
    public boolean requestDetach() {
        // A root has no parent and always gets false. The base onRequestDetach refuses as well, so
        // a parent must override it to agree.
        return mParent != null && mParent.onRequestDetach(this);
    }

    /**
     * Runs on every activation, before queued runOnActive work and before the active sub comes up.
     */
    protected void onActive(boolean firstTime) {
    }

    /**
     * Returns true when the back press is taken.
     */
    protected boolean onBack() {
        // Declining lets the press go on to the parent's onBack, and finally to the activity's
        // default handling.
        return false;
    }

    /**
     * The default refuses, so requestDetach from a sub returns false until the parent overrides
     * this.
     */
    protected boolean onRequestDetach(Controller sub) {
        return false;
    }

    /**
     * Runs before any sub is attached.
     */
    protected void onAttachToStub() {
    }

    /**
     * Runs after every sub is detached and after pending runLater work has been removed.
     */
    protected void onDetachFromStub() {
    }

    /**
     * ManagedActivity tells only the root controller; this class does not pass focus on to subs.
     */
    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Follows mActiveSub links whether or not they are active. For root→A→B it asks B.onBack, then
     * A.onBack, then root.onBack, and stops at the first that returns true.
     */
    boolean dispatchBack() {
        if (mActiveSub != null && mActiveSub.dispatchBack()) {
            return true;
        }
        return onBack();
    }

    void attach() {
        if (mAttached) {
            return;
        }
        mAttached = true;
        onAttachToStub();
        // Iterates over a copy, so a sub's attach may add or remove subs without upsetting the
        // loop. A sub added earlier while attached is skipped here by its own guard.
        for (Controller each : new LinkedList<Controller>(mSubList)) {
            each.attach();
        }
    }

    void detach() {
        if (!mAttached) {
            return;
        }
        // Subs detach first, also from a copy, so the tree comes down from the leaves up.
        for (Controller each : new LinkedList<Controller>(mSubList)) {
            each.detach();
        }
        mAttached = false;
        mHandler.removeCallbacksAndMessages(null);
        onDetachFromStub();
    }

    void setActive(boolean active) {
        // Setting the same state again does nothing, so onActive never runs twice in a row.
        if (active == mActive) {
            return;
        }
        mActive = active;
        // Only the active sub needs turning off; no other sub can be active.
        if (!active) {
            if (mActiveSub != null) {
                mActiveSub.setActive(false);
            }
            return;
        }
        boolean firstTime = !mEverActive;
        mEverActive = true;
        onActive(firstTime);
        // Checks mActive again because onActive or a queued runnable may deactivate this
        // controller. What is left stays queued for the next activation.
        while (mActive && !mOnActiveList.isEmpty()) {
            mOnActiveList.removeFirst().run();
        }
        // Checked again for the same reason, so a controller turned off during its own callbacks
        // does not bring its sub up.
        if (mActive && mActiveSub != null) {
            mActiveSub.setActive(true);
        }
    }
}
