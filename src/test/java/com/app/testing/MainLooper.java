/*
 * Runs the paused main looper in two ways. idleUntil repeatedly runs what is due and checks a
 * condition against a real-time limit. advance moves the looper's clock so delayed posts fall due.
 */
package com.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the paused main looper of the test until a condition holds (or fails after a time-out). */
public final class MainLooper {
    private MainLooper() {}

    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so a condition that is already true
            // returns after one pass.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The 10 ms sleep gives background threads, such as the server's, time to post their
            // results.
            Thread.sleep(10);
        }
    }

    /** Moves the main looper's clock on, running what falls due (delays, animations). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
