/*
 * Hosts a Controller tree in an Android activity. onCreate makes the root's view the content and
 * attaches the root, the first onResume activates it, and onDestroy deactivates and detaches it.
 * Every life-cycle step is also passed to ManagedApp, which keeps the activities in resume order.
 * Feature queries look here first and then in ManagedApp's global list. The keep-screen-on flag
 * and the screen and button brightness go through the window's attributes, and the manual values
 * are remembered in fields.
 */
package com.app.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.LinkedList;

/**
 * An activity whose content is a {@link Controller} tree. It reports its life cycle to
 * {@link ManagedApp}, holds the local features and owns the window's screen settings.
 */
public class ManagedActivity extends Activity implements ManagedContextBase {
    // LeZhurFeature.SCREEN_TIMEOUT_NONE and SCREEN_TIMEOUT_SYSTEM.
    private static final int SCREEN_TIMEOUT_NONE = Integer.MAX_VALUE;
    private static final int SCREEN_TIMEOUT_SYSTEM = 0;

    /**
     * Features registered on this activity, oldest first; findFeature scans it from the end.
     */
    private final LinkedList<Feature> mFeatureList = new LinkedList<Feature>();
    /**
     * Made on first use by getManagedContext, so one wrapper serves every controller of this
     * activity.
     */
    private ManagedContext mManagedContext = null;
    private Controller mContentController = null;
    /**
     * Limits activating the root to the first onResume. Later resumes do not activate it again,
     * and onPause never deactivates it.
     */
    private boolean mResumedOnce = false;
    /**
     * Only records the last value set; what actually takes effect is the window flag.
     */
    private int mScreenTimeout = SCREEN_TIMEOUT_SYSTEM;
    /**
     * The values a MANUAL mode applies; kept while the mode is SYSTEM.
     */
    private float mScreenBrightness = 1.0f;
    /**
     * The keyboard's counterpart, applied to the window's buttonBrightness.
     */
    private float mKeyboardBrightness = 1.0f;

    /**
     * Must be called before super.onCreate: the controller's view becomes the content there.
     */
    public void setContentController(Controller controller) {
        // A controller set after onCreate is never attached, though the first onResume still
        // activates it if it is set by then.
        mContentController = controller;
    }

    /**
     * Built once and cached, so ManagedContext.of(this) always returns this same object.
     */
    ManagedContext getManagedContext() {
        if (mManagedContext == null) {
            mManagedContext = new ManagedContext(this);
        }
        return mManagedContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ManagedApp's monitors hear of the creation before the tree is attached.
        super.onCreate(savedInstanceState);
        ManagedApp.get().onActivityCreate(this, savedInstanceState);
        if (mContentController != null) {
            // The root's view becomes the content before attach, so onAttachToStub runs with the
            // view already placed.
            setContentView(mContentController.getContentView());
            mContentController.attach();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ManagedApp.get().onActivityResume(this);
        // Later resumes still notify ManagedApp, which moves this activity to the end of its
        // resumed list.
        if (!mResumedOnce) {
            mResumedOnce = true;
            if (mContentController != null) {
                mContentController.setActive(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only notifies the monitors. The tree stays active, and the activity stays in
        // ManagedApp's resumed list.
        ManagedApp.get().onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        // The tree comes down before ManagedApp hears of the destroy and before super.onDestroy.
        // It is deactivated first, so no controller is detached while active.
        if (mContentController != null) {
            mContentController.setActive(false);
            mContentController.detach();
        }
        ManagedApp.get().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The controller chain gets the first chance; the default back handling runs only when
        // none takes the press.
        if (mContentController != null && mContentController.dispatchBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mContentController != null) {
            // Only the root is told; passing focus to subs is left to it.
            mContentController.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean registerFeature(Feature f) {
        // Refuses a feature already listed, compared by equals. Otherwise add on a LinkedList
        // always returns true.
        return !mFeatureList.contains(f) && mFeatureList.add(f);
    }

    @Override
    public boolean registerGlobalFeature(Feature newFeature) {
        // The global list lives in ManagedApp and is shared by every activity, so its entries
        // outlive this one until unregistered.
        LinkedList<Feature> list = ManagedApp.get().mGlobalFeatureList;
        return !list.contains(newFeature) && list.add(newFeature);
    }

    @Override
    public boolean unregisterFeature(Feature feature) {
        // Returns false when the feature was not registered here; the global list is not touched.
        return mFeatureList.remove(feature);
    }

    @Override
    public boolean unregisterGlobalFeature(Feature feature) {
        return ManagedApp.get().mGlobalFeatureList.remove(feature);
    }

    @Override
    public <T> T queryFeature(Class<T> featureClass) {
        // Local features shadow global ones, because the global list is searched only when no
        // local feature matches. With a local and a global instance of the same class, the local
        // one is returned.
        T feature = findFeature(mFeatureList, featureClass);
        return feature != null ? feature : findFeature(ManagedApp.get().mGlobalFeatureList, featureClass);
    }

    private static <T> T findFeature(LinkedList<Feature> list, Class<T> featureClass) {
        // The most recently registered match wins.
        for (int i = list.size() - 1; i >= 0; --i) {
            if (featureClass.isInstance(list.get(i))) {
                return featureClass.cast(list.get(i));
            }
        }
        return null;
    }

    public int getScreenTimeout() {
        return mScreenTimeout;
    }

    /**
     * SCREEN_TIMEOUT_NONE keeps the screen on while this window shows; any other value leaves the
     * timeout to the system.
     */
    public void setScreenTimeout(int timeout) {
        // Any value is stored and returned by getScreenTimeout as given, but only
        // SCREEN_TIMEOUT_NONE changes the window.
        mScreenTimeout = timeout;
        if (timeout == SCREEN_TIMEOUT_NONE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public BrightnessMode getScreenBrightnessMode() {
        // A negative screenBrightness, such as BRIGHTNESS_OVERRIDE_NONE, means the window follows
        // the system.
        return getWindow().getAttributes().screenBrightness < 0 ? BrightnessMode.SYSTEM : BrightnessMode.MANUAL;
    }

    public void setScreenBrightnessMode(BrightnessMode mode) {
        // The attributes are changed and then passed back through setAttributes, which is what
        // applies the change to the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // MANUAL restores the remembered mScreenBrightness. SYSTEM writes BRIGHTNESS_OVERRIDE_NONE
        // but leaves mScreenBrightness for a later MANUAL.
        lp.screenBrightness = mode == BrightnessMode.MANUAL
                ? mScreenBrightness : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    public float getScreenBrightness() {
        float value = getWindow().getAttributes().screenBrightness;
        // In SYSTEM mode this reports the remembered manual value, not the level the system uses.
        // For example, after setScreenBrightness(0.3f) in SYSTEM mode it returns 0.3.
        return value < 0 ? mScreenBrightness : value;
    }

    /**
     * Takes effect at once in MANUAL mode; in SYSTEM mode it is kept for a later MANUAL.
     */
    public void setScreenBrightness(float brightness) {
        // Reapplying MANUAL is how the new value reaches the window.
        mScreenBrightness = brightness;
        if (getScreenBrightnessMode() == BrightnessMode.MANUAL) {
            setScreenBrightnessMode(BrightnessMode.MANUAL);
        }
    }

    public BrightnessMode getKeyboardBrightnessMode() {
        // Mirrors the screen methods over buttonBrightness: a negative value means SYSTEM.
        return getWindow().getAttributes().buttonBrightness < 0 ? BrightnessMode.SYSTEM : BrightnessMode.MANUAL;
    }

    public void setKeyboardBrightnessMode(BrightnessMode mode) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.buttonBrightness = mode == BrightnessMode.MANUAL
                ? mKeyboardBrightness : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    public float getKeyboardBrightness() {
        float value = getWindow().getAttributes().buttonBrightness;
        // In SYSTEM mode this returns the remembered mKeyboardBrightness.
        return value < 0 ? mKeyboardBrightness : value;
    }

    public void setKeyboardBrightness(float brightness) {
        // Takes effect at once only in MANUAL mode; otherwise it is kept for a later MANUAL.
        mKeyboardBrightness = brightness;
        if (getKeyboardBrightnessMode() == BrightnessMode.MANUAL) {
            setKeyboardBrightnessMode(BrightnessMode.MANUAL);
        }
    }
}
