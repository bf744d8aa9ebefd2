package com.app.core.app;

/**
 * An interface representing an entity that can do navigation based on a path.
 */
public interface Navigating {
    /**
     * The navigateSmoothly overloads take only a path and an optional doneAction.
     */
    boolean navigate(String path, Object param, boolean flush, Runnable doneAction);

    boolean navigateSmoothly(String path);

    boolean navigateSmoothly(String path, Runnable doneAction);
}
