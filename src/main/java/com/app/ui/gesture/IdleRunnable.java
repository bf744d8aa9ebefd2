/*
 * The callback CurrentThread.runOnIdle runs while the looper is idle.
 */
package com.app.ui.gesture;

/**
 * Work run when a looper is idle; returning true runs it again at the next idle.
 */
public interface IdleRunnable {
    boolean idleRun();
}
