/*
 * Contract for scrolling content: three scroll states and a listener told of each state change and
 * each move.
 */
package com.app.ui.gesture;

/**
 * Content that moves under a viewport, reporting its scroll state and each move to a listener.
 */
public interface Scrollable {

    public enum ScrollState {
        IDLE,
        /**
         * The user's finger moves the content.
         */
        DRAG,
        /**
         * The content moves by itself: a slide after a release, or a smooth scroll.
         */
        FLING,
    }

    public interface OnScrollListener {

        /**
         * Both states are given, so a listener can act on one transition, such as FLING to IDLE.
         */
        public void onScrollStateChanged(Scrollable scrollable, ScrollState oldState,
                ScrollState newState);

        public void onScroll(Scrollable scrollable, boolean viewportChanged);
    }
}
