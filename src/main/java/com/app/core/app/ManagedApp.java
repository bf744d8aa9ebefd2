/*
 * Holds the process-wide state behind the managed activities. The running application is reachable
 * through get once its constructor has run. It also keeps the activities in resume order, the
 * life-cycle monitors and the global features. ManagedActivity calls the package-private
 * onActivity methods from its own callbacks; each one updates the resumed list as needed and then
 * notifies a copy of the monitor list.
 */
package com.app.core.app;

import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.util.LinkedList;

/**
 * Base application: knows the running instance, the managed activities and the global features.
 */
public abstract class ManagedApp extends Application {
    /**
     * Set by the constructor; get returns null until the application object exists.
     */
    private static ManagedApp mApp = null;

    private final LinkedList<ManagedActivityLifecycleMonitor> mMonitorList = new LinkedList<ManagedActivityLifecycleMonitor>();
    /**
     * Resumed and not yet destroyed activities, the most recently resumed last.
     */
    private final LinkedList<ManagedActivity> mResumedList = new LinkedList<ManagedActivity>();
    /**
     * Features registered with registerGlobalFeature, from any activity.
     */
    final LinkedList<Feature> mGlobalFeatureList = new LinkedList<Feature>();

    public ManagedApp() {
        mApp = this;
    }

    public static ManagedApp get() {
        return mApp;
    }

    public File getCacheDirectory() {
        return getCacheDir();
    }

    /**
     * Null when no managed activity is resumed. A paused activity stays on top until another
     * resumes or it is destroyed.
     */
    public ManagedActivity getTopActivity() {
        return mResumedList.isEmpty() ? null : mResumedList.getLast();
    }

    public void addActivityLifecycleMonitor(ManagedActivityLifecycleMonitor monitor) {
        // Duplicates are ignored, so a monitor hears each event once.
        if (!mMonitorList.contains(monitor)) {
            mMonitorList.add(monitor);
        }
    }

    void onActivityCreate(ManagedActivity activity, Bundle savedInstanceState) {
        // A copy is iterated, so a monitor may register another one during the call; the new
        // monitor hears only later events.
        for (ManagedActivityLifecycleMonitor each : new LinkedList<ManagedActivityLifecycleMonitor>(mMonitorList)) {
            each.onActivityCreate(activity, savedInstanceState);
        }
    }

    void onActivityResume(ManagedActivity activity) {
        // Removing and then adding moves the activity to the end, so each activity appears once
        // with the latest resumed last.
        mResumedList.remove(activity);
        mResumedList.add(activity);
        for (ManagedActivityLifecycleMonitor each : new LinkedList<ManagedActivityLifecycleMonitor>(mMonitorList)) {
            each.onActivityResume(activity);
        }
    }

    void onActivityPause(ManagedActivity activity) {
        for (ManagedActivityLifecycleMonitor each : new LinkedList<ManagedActivityLifecycleMonitor>(mMonitorList)) {
            each.onActivityPause(activity);
        }
    }

    void onActivityDestroy(ManagedActivity activity) {
        // Removed before the monitors run, so a monitor calling getTopActivity no longer sees the
        // destroyed activity.
        mResumedList.remove(activity);
        for (ManagedActivityLifecycleMonitor each : new LinkedList<ManagedActivityLifecycleMonitor>(mMonitorList)) {
            each.onActivityDestroy(activity);
        }
    }
}
