package com.app.core.app;

/**
 * A context in which {@link Feature}s can be registered and queried.
 */
public interface ManagedContextBase {

    /**
     * Non-global counterpart of registerGlobalFeature; undone with unregisterFeature.
     */
    boolean registerFeature(Feature f);
    /**
     * Register a {@link Feature} globally.
     *
     * @param newFeature The feature to be registered.
     *
     * @return true if operation is successful, false otherwise
     */
    boolean registerGlobalFeature(Feature newFeature);

    /**
     * Undoes registerFeature; use unregisterGlobalFeature for globally registered features.
     */
    boolean unregisterFeature(Feature feature);
    /**
     * Unregister a feature registered with {@link #registerGlobalFeature(Feature)}.
     *
     * @param feature Feature to be unregistered
     *
     * @return true if operation is successful, false otherwise
     */
    boolean unregisterGlobalFeature(Feature feature);

    /**
     * Query a managed feature using its class.
     *
     * @return The specific feature instance.
     */
    <T> T queryFeature(Class<T> featureClass);

}
