/*
 * Implemented by code that must follow every managed activity; ManagedApp calls each registered
 * monitor in turn, in registration order, passing the activity the event is for.
 */
package com.app.core.app;

import android.os.Bundle;

/**
 * Told by {@link ManagedApp} when any {@link ManagedActivity} is created, resumed, paused or destroyed.
 */
public interface ManagedActivityLifecycleMonitor {
    void onActivityCreate(ManagedActivity activity, Bundle savedInstanceState);

    void onActivityResume(ManagedActivity activity);

    void onActivityPause(ManagedActivity activity);

    void onActivityDestroy(ManagedActivity activity);
}
