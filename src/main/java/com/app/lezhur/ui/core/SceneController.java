/*
 * Keeps a stack of child controllers shown as views layered in a FrameLayout; the last one pushed
 * is drawn on top and is the active one. Every push variant ends in push, differing only in
 * layout: full screen, the bottom half, or centred at its own size. pop removes a page from the
 * stack, the frame and the sub-controllers, then activates the new top. Back pops the top page,
 * and a page that asks to detach is popped wherever it sits.
 */
package com.app.lezhur.ui.core;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.app.ui.sys.MainThread;

import java.util.LinkedList;

/**
 * A scene: its own content at the bottom of a frame, and a stack of pages and popups on top of it.
 * The top one is active; back or its requestDetach takes it off.
 */
public class SceneController extends Controller {
    /**
     * Order matches the frame's views: the last element is the topmost view and the active page,
     * as long as push and pop are the only changes.
     */
    private final LinkedList<Controller> mPageStack = new LinkedList<Controller>();

    public SceneController(ManagedContextBase managedContext) {
        super(managedContext);
        this.setContentView(new FrameLayout(this.getContext()));
    }

    public boolean pushPage(Controller content) {
        return this.pushPageSmoothly(content, null);
    }

    public boolean pushPageSmoothly(Controller content, Runnable onFinish) {
        return this.push(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT), onFinish);
    }

    public boolean pushHalfPage(Controller content) {
        return this.pushHalfPageSmoothly(content, null);
    }

    /**
     * On a screen 1920 px tall this gives a 960 px page anchored to the bottom. The height is
     * fixed when the page is pushed.
     */
    public boolean pushHalfPageSmoothly(Controller content, Runnable onFinish) {
        // The lower half of the screen.
        return this.push(content, new LayoutParams(LayoutParams.MATCH_PARENT, this.getContext()
                .getResources().getDisplayMetrics().heightPixels / 2, Gravity.BOTTOM), onFinish);
    }

    public boolean pushFloatingPage(Controller content) {
        return this.pushFloatingPageSmoothly(content, null);
    }

    public boolean pushFloatingPageSmoothly(Controller content, Runnable onFinish) {
        return this.push(content, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER), onFinish);
    }

    /**
     * A popup is just a floating page: it joins the same stack, and back pops it like any other
     * page.
     */
    public boolean showPopup(Controller popup) {
        return this.pushFloatingPage(popup);
    }

    public boolean showPopupSmoothly(Controller popup, Runnable onFinish) {
        return this.pushFloatingPageSmoothly(popup, onFinish);
    }

    private boolean push(Controller page, LayoutParams params, Runnable onFinish) {
        ((FrameLayout) this.getContentView()).addView(page.getContentView(), params);
        this.mPageStack.addLast(page);
        this.addSubController(page);
        this.activate(page);
        // No animation: the page is in place, so onFinish only waits for the current event.
        if (onFinish != null) {
            MainThread.runLater(onFinish);
        }
        // There is no failure path, so every push reports true.
        return true;
    }

    private void pop(Controller page) {
        // Removal is by object, so a page anywhere in the stack can go. Afterwards the last
        // remaining page is activated again, whether or not the removed one was on top. An empty
        // stack leaves nothing for this class to activate.
        this.mPageStack.remove(page);
        ((FrameLayout) this.getContentView()).removeView(page.getContentView());
        this.removeSubController(page);
        if (!this.mPageStack.isEmpty()) {
            this.activate(this.mPageStack.getLast());
        }
    }

    @Override
    protected boolean onBack() {
        // Reached only when the top page did not take the back itself.
        if (this.mPageStack.isEmpty()) {
            return false;
        }
        this.pop(this.mPageStack.getLast());
        return true;
    }

    @Override
    protected boolean onRequestDetach(Controller sub) {
        // Sub-controllers that are not on the page stack are left to the base class.
        if (!this.mPageStack.contains(sub)) {
            return super.onRequestDetach(sub);
        }
        this.pop(sub);
        return true;
    }
}
