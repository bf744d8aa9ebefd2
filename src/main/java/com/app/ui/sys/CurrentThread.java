/*
 * Lets an IdleRunnable run through Android's MessageQueue.IdleHandler on the calling thread.
 */
package com.app.ui.sys;

import android.os.Looper;
import android.os.MessageQueue;

import com.app.ui.gesture.IdleRunnable;

/**
 * Runs work on the calling thread's looper.
 */
public class CurrentThread {

    /**
     * Runs the runnable when the current looper's queue is idle, again while it returns true.
     */
    public static void runOnIdle(final IdleRunnable runnable) {
        // The calling thread needs a looper; the handler is dropped once idleRun returns false.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                return runnable.idleRun();
            }

        });
    }
}
