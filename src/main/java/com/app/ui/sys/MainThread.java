/*
 * Helpers that check for, or run work on, the thread of the main looper.
 */
package com.app.ui.sys;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class MainThread {

    public static boolean is() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs now when called on the main thread, else posts.
     */
    public static void run(Runnable runnable) {
        if (is()) {
            runnable.run();
        } else {
            runLater(runnable);
        }
    }

    public static void runLater(Runnable runnable) {
        // Posted work waits behind the messages already queued on the main looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
