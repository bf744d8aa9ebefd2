/*
 * The two ways ManagedActivity can set a window's brightness.
 */
package com.app.core.app;

/**
 * SYSTEM leaves the brightness to the system; MANUAL applies the window's own value.
 */
public enum BrightnessMode {
    SYSTEM, MANUAL
}
