/*
 * Gives controllers a Context tied to one ManagedActivity. Being a ContextWrapper over the
 * activity, it resolves views and resources as the activity does, and its feature calls simply
 * forward to the activity. Each activity creates one lazily, and of finds it from any context that
 * wraps the activity.
 */
package com.app.core.app;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context controllers build their views with: a wrapper over a {@link ManagedActivity} whose
 * feature calls go to that activity.
 */
public class ManagedContext extends ContextWrapper implements ManagedContextBase {
    private final ManagedActivity mActivity;

    /**
     * Package-private, so only ManagedActivity.getManagedContext creates one, keeping a single
     * wrapper per activity.
     */
    ManagedContext(ManagedActivity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Finds the managed context behind a context: itself, the activity's, or that of a wrapped base
     * context. Returns null when there is none.
     */
    public static ManagedContext of(Context context) {
        // Unwraps base contexts one step at a time. For a ContextWrapper around a ManagedActivity,
        // the first pass matches neither check and steps to the activity, and the second pass
        // returns that activity's managed context.
        while (context != null) {
            if (context instanceof ManagedContext) {
                return (ManagedContext) context;
            }
            if (context instanceof ManagedActivity) {
                return ((ManagedActivity) context).getManagedContext();
            }
            // A context that is not a wrapper ends the search with null.
            if (!(context instanceof ContextWrapper)) {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    ManagedActivity getActivity() {
        return mActivity;
    }

    @Override
    public boolean registerFeature(Feature f) {
        return mActivity.registerFeature(f);
    }

    @Override
    public boolean registerGlobalFeature(Feature newFeature) {
        return mActivity.registerGlobalFeature(newFeature);
    }

    @Override
    public boolean unregisterFeature(Feature feature) {
        return mActivity.unregisterFeature(feature);
    }

    @Override
    public boolean unregisterGlobalFeature(Feature feature) {
        return mActivity.unregisterGlobalFeature(feature);
    }

    @Override
    public <T> T queryFeature(Class<T> featureClass) {
        return mActivity.queryFeature(featureClass);
    }
}
