/*
 * Lets other code read, hide and show the home scene's bar of tabs.
 */
package com.app.lezhur.ui.surfing;

import com.app.core.app.Feature;

/**
 * The home scene's surfing bar, which pages hide while they are attached.
 */
public interface SurfingFeature extends Feature {
    boolean isSurfingBarShowing();

    void hideSurfingBar();

    void showSurfingBar();
}
