/*
 * Feature with one call: push a controller as a page with animation, passing a runnable to run on
 * completion.
 */
package com.app.lezhur;

import com.app.core.app.Controller;
import com.app.core.app.Feature;

public interface LzFrameFeature extends Feature {
    boolean pushPageSmoothly(Controller content, Runnable onFinish);
}
