/*
 * Declares the top frame's page and popup calls, matching SceneController's push methods, on top
 * of the frame and navigation features. Each call returns whether the page was shown.
 */
package com.app.lezhur.ui.core;

import com.app.core.app.Controller;
import com.app.core.app.Navigating;
import com.app.lezhur.LzFrameFeature;

/**
 * The top frame's calls: pages and popups pushed onto the active scene, and navigation.
 */
public interface TopFrameFeatrue extends LzFrameFeature, Navigating {
    boolean pushPage(Controller content);

    boolean pushHalfPage(Controller content);

    boolean pushHalfPageSmoothly(Controller content, Runnable onFinish);

    boolean pushFloatingPage(Controller content);

    boolean pushFloatingPageSmoothly(Controller content, Runnable onFinish);

    boolean showPopup(Controller popup);

    boolean showPopupSmoothly(Controller popup, Runnable onFinish);
}
