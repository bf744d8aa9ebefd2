package com.app.core.app;

/**
 * Marker for what a {@link ManagedContextBase} registers and queries.
 */
public interface Feature {
}
