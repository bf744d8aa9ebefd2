/*
 * Root controller of the activity. It owns a black full-screen frame that stacks a splash
 * controller over a surfing controller, and it registers itself as the global feature that other
 * code queries for pages, popups, screen settings, the system bar and prompts. Page and popup
 * calls forward to the surfing controller, which is built only after the splash is shown and the
 * app reports ready. Switches to home pass through a serial queue: one runs at a time, and the
 * next starts from the finish callback of the one before. It also reapplies the last requested
 * system-bar state, and it consumes a first back press but lets a second one within two seconds
 * pass.
 */
package com.app.lezhur;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.core.app.BrightnessMode;
import com.app.core.app.Controller;
import com.app.core.app.ManagedActivity;
import com.app.core.app.ManagedContextBase;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.ui.core.SceneController;
import com.app.lezhur.ui.surfing.SurfingController;
import com.app.lezhur.ui.welcome.SplashController;
import com.app.ui.gesture.IdleRunnable;
import com.app.ui.sys.CurrentThread;
import com.app.ui.utils.UiUtils;

import java.util.LinkedList;

public class LeZhurController extends Controller implements LeZhurFeature {
    /**
     * One toast is reused, so a new prompt replaces the text of the one on screen instead of
     * stacking.
     */
    private Toast mToast = null;

    /**
     * Reapplying the system-bar state happens only while the window has focus.
     */
    private boolean mHasFocus = false;

    /**
     * True for two seconds after a consumed back press. A back press in that window is passed on.
     */
    private boolean mExitOnBack = false;

    /**
     * The requested system-bar state. It starts as shown, and is reapplied on focus gain and on
     * visibility changes.
     */
    private boolean mShowSystemBar = true;

    private final FrameLayout mMainFrameView;
    /**
     * Added to the frame at construction and removed only when it asks to detach.
     */
    private final SplashController mSplashController;

    /**
     * Null until the ready callback in onActive builds it. activeScene returns this field.
     */
    private SurfingController mSurfingController;

    /**
     * doSwitch must call its runnable exactly once when the switch is done, because only that call
     * clears the running switch and starts the next queued one.
     */
    interface Switcher {
        void doSwitch(Runnable onFinish);
    }

    /**
     * The switch now in progress, or null when the queue is idle.
     */
    Runnable mRunningSwitch = null;

    /**
     * Switches waiting their turn, run first in, first out.
     */
    final LinkedList<Runnable> mPendingSwitchList = new LinkedList<Runnable>();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LeZhurController(ManagedContextBase managedContext) {
        super(managedContext);
        // Registering makes this controller the object found by queries for its features.
        // onDetachFromStub undoes it.
        this.getContext().registerGlobalFeature(this);

        this.mMainFrameView = new FrameLayout(this.getContext());
        this.mMainFrameView.setBackgroundColor(Color.BLACK);
        this.setContentView(this.mMainFrameView);

        this.mSplashController = new SplashController(this.getContext());
        // The splash fills the frame. The surfing view is later inserted at index 0, beneath it.
        this.mMainFrameView.addView(this.mSplashController.getContentView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        this.addSubController(this.mSplashController);
    }

    @Override
    public boolean pushPage(Controller content) {
        // The scene is activated before the page is pushed into it. The same activate-then-forward
        // pattern is used by every push and popup call below.
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.pushPage(content);
    }

    @Override
    public boolean pushPageSmoothly(Controller content, Runnable onFinish) {
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.pushPageSmoothly(content, onFinish);
    }

    @Override
    public boolean pushHalfPage(Controller content) {
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.pushHalfPage(content);
    }

    @Override
    public boolean pushHalfPageSmoothly(Controller content, Runnable onFinish) {
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.pushHalfPageSmoothly(content, onFinish);
    }

    @Override
    public boolean pushFloatingPage(Controller content) {
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.pushFloatingPage(content);
    }

    @Override
    public boolean pushFloatingPageSmoothly(Controller content, Runnable onFinish) {
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.pushFloatingPageSmoothly(content, onFinish);
    }

    @Override
    public boolean showPopup(Controller popup) {
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.showPopup(popup);
    }

    @Override
    public boolean showPopupSmoothly(Controller popup, Runnable onFinish) {
        SceneController activeScene = this.activeScene();
        this.activate(activeScene);
        return activeScene.showPopupSmoothly(popup, onFinish);
    }

    @Override
    public boolean navigateSmoothly(String address) {
        // Navigates with no params and with animation.
        return this.navigate(address, null, true, null);
    }

    @Override
    public boolean navigateSmoothly(String address, Runnable onFinish) {
        return this.navigate(address, null, true, onFinish);
    }

    @Override
    public boolean navigate(String address, Object params, boolean smoothly, Runnable onFinish) {
        return false;
    }

    @Override
    public int getScreenTimeout() {
        // The screen and keyboard settings below all delegate to the hosting ManagedActivity.
        return this.getCurActivity().getScreenTimeout();
    }

    @Override
    public void setScreenTimeout(int timeout) {
        this.getCurActivity().setScreenTimeout(timeout);
    }

    @Override
    public BrightnessMode getScreenBrightnessMode() {
        return this.getCurActivity().getScreenBrightnessMode();
    }

    @Override
    public void setScreenBrightnessMode(BrightnessMode mode) {
        this.getCurActivity().setScreenBrightnessMode(mode);
    }

    @Override
    public float[] getScreenBrightnessRange() {
        // A fixed range that is not read from the activity: minimum 0.02, maximum 1.0.
        return new float[] {
                0.02f, 1.0f
        };
    }

    @Override
    public float getScreenBrightness() {
        return this.getCurActivity().getScreenBrightness();
    }

    @Override
    public void setScreenBrightness(float brightness) {
        this.getCurActivity().setScreenBrightness(brightness);
    }

    @Override
    public BrightnessMode getKeyboardBrightnessMode() {
        return this.getCurActivity().getKeyboardBrightnessMode();
    }

    @Override
    public void setKeyboardBrightnessMode(BrightnessMode mode) {
        this.getCurActivity().setKeyboardBrightnessMode(mode);
    }

    @Override
    public float getKeyboardBrightness() {
        return this.getCurActivity().getKeyboardBrightness();
    }

    @Override
    public void setKeyboardBrightness(float brightness) {
        this.getCurActivity().setKeyboardBrightness(brightness);
    }

    @Override
    public void setNightMode(boolean nmNewValue) {
    }

    @Override
    public Drawable getHeaderBackground() {
        SceneController activeScene = this.activeScene();
        // activeScene returns mSurfingController, so this gives null until the surfing controller
        // exists.
        return activeScene == null ? null : this.mSurfingController.getHeaderBackground();
    }

    @Override
    public void showSystemBar() {
        // The system bar is touched only when the requested state changes. The flag keeps the
        // request so focus and visibility handlers can reapply it.
        if (!this.mShowSystemBar) {
            this.mShowSystemBar = true;
            UiUtils.doShowSystemBar(this.getActivity());
        }
    }

    @Override
    public void hideSystemBar() {
        if (this.mShowSystemBar) {
            this.mShowSystemBar = false;
            UiUtils.doHideSystemBar(this.getActivity());
        }
    }

    @Override
    public void prompt(String msgText) {
        // The toast is created on the first prompt. setText then updates it for this and every
        // later prompt.
        if (this.mToast == null) {
            this.mToast = Toast.makeText(this.getContext(), msgText, Toast.LENGTH_SHORT);
        }
        this.mToast.setText(msgText);
        this.mToast.show();
    }

    @Override
    public void goHome(Runnable onFinish) {
        // The assert runs only when assertions are enabled. At runtime the if makes goHome do
        // nothing, and not run onFinish, before the surfing controller exists.
        assert (this.mSurfingController != null);
        if (this.mSurfingController != null) {
            this.switchToHome(onFinish);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onActive(boolean firstTime) {
        // This runs on first activation only. It waits for layout and activity, then shows the
        // splash. Once the splash is shown, it asks for a ready callback that builds the surfing
        // controller, then queues the switch home. That switch activates the surfing controller
        // only after the splash has hidden.
        if (firstTime) {
            // The visibility listener is set once here and removed in onDetachFromStub.
            this.monitorSystemUiVisibilityChange();

            UiUtils.runAfterLayout(this.getContentView(), new Runnable() {

                @Override
                public void run() {
                    LeZhurController.this.runOnActive(new Runnable() {

                        @Override
                        public void run() {
                            LeZhurController.this.activate(LeZhurController.this.mSplashController);
                            LeZhurController.this.mSplashController.show(new Runnable() {

                                @Override
                                public void run() {
                                    LeZhurApp.getApp().runWhenReady(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Auto-login starts before the surfing controller is
                                            // built.
                                            AccountManager.get().autoLogin();
                                            LeZhurController.this.mSurfingController = new SurfingController(
                                                    LeZhurController.this.getContext());
                                            // Index 0 places the surfing view under the splash, so
                                            // the splash stays on top until it is hidden.
                                            LeZhurController.this.mMainFrameView
                                                    .addView(LeZhurController.this.mSurfingController
                                                            .getContentView(), 0);
                                            LeZhurController.this
                                                    .addSubController(LeZhurController.this.mSurfingController);
                                            LeZhurController.this.switchToHome(null);
                                        }

                                    });
                                }

                            });

                        }

                    });
                }

            });
        }
    }

    @SuppressLint("NewApi")
    private void monitorSystemUiVisibilityChange() {
        // The visibility listener exists only on API 14 and later, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.getActivity().getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Only a reported visibility that differs from the decor view's
                            // current flags schedules a reapply, and the reapply waits for the
                            // thread to be idle.
                            if (visibility != LeZhurController.this.getActivity().getWindow()
                                    .getDecorView().getSystemUiVisibility()) {
                                CurrentThread.runOnIdle(new IdleRunnable() {

                                    @Override
                                    public boolean idleRun() {
                                        // Without focus nothing is reapplied here.
                                        // onWindowFocusChanged applies the state once focus
                                        // returns.
                                        if (LeZhurController.this.mHasFocus) {
                                            if (LeZhurController.this.mShowSystemBar) {
                                                UiUtils.doShowSystemBar(LeZhurController.this
                                                        .getActivity());
                                            } else {
                                                UiUtils.doHideSystemBar(LeZhurController.this
                                                        .getActivity());
                                            }
                                        }
                                        return false;
                                    }

                                });
                            }
                        }

                    });
        }
    }

    @SuppressLint("NewApi")
    private void giveUpMonitoringSystemUiVisibilityChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.getActivity().getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(null);
        }
    }


    @Override
    protected boolean onBack() {
        // A press inside the two-second window is not consumed, so it passes on to the default
        // back handling.
        if (this.mExitOnBack) {
            return false;
        }

        this.mExitOnBack = true;
        // For example, a press at 0 s is consumed, a press at 1.5 s passes on, and a press at 2.5
        // s is consumed again, because the flag has reset.
        this.runLater(new Runnable() {

            @Override
            public void run() {
                LeZhurController.this.mExitOnBack = false;
            }

        }, 2000);

        return true;
    }

    @Override
    protected boolean onRequestDetach(Controller sub) {
        // Only the splash is handled here: its view leaves the frame and it stops being a
        // sub-controller. Other controllers go to the base class.
        if (sub == this.mSplashController) {
            this.mMainFrameView.removeView(this.mSplashController.getContentView());
            this.removeSubController(this.mSplashController);
            return true;
        } else {
            return super.onRequestDetach(sub);
        }
    }

    @Override
    protected void onDetachFromStub() {
        // Undoes the global registration from the constructor and the visibility listener from
        // onActive.
        this.getContext().unregisterGlobalFeature(this);
        this.giveUpMonitoringSystemUiVisibilityChange();
    }

    @Override
    protected void onWindowFocusChanged(boolean hasFocus) {
        // On focus gain the requested bar state is applied again, since the system may have
        // changed the bar meanwhile.
        this.mHasFocus = hasFocus;
        if (this.mHasFocus) {
            if (this.mShowSystemBar) {
                UiUtils.doShowSystemBar(this.getActivity());
            } else {
                UiUtils.doHideSystemBar(this.getActivity());
            }
        }
    }

    private void hideSplashScreen(Runnable onFinish) {
        // onFinish waits until the splash is fully hidden, not merely until hiding has started.
        this.mSplashController.hide();
        this.mSplashController.runWhenHidden(onFinish);
    }

    /**
     * Queues a switch that hides the splash, then activates the surfing controller, then runs
     * onFinish.
     */
    private final void switchToHome(final Runnable onFinish) {
        Switcher switcher = new Switcher() {

            @Override
            public void doSwitch(final Runnable onSwitchDone) {
                LeZhurController.this.hideSplashScreen(new Runnable() {

                    @Override
                    public void run() {
                        // The surfing controller is activated only after the splash is hidden.
                        LeZhurController.this.activate(LeZhurController.this.mSurfingController);
                        // onSwitchDone is the queue's finish callback, which releases the next
                        // pending switch.
                        if (onSwitchDone != null) {
                            onSwitchDone.run();
                        }
                    }

                });
            }

        };
        this.pendSwitch(switcher, onFinish);
    }

    /**
     * Wraps the switcher in a runnable that marks itself as the running switch, runs the switch,
     * and in the finish callback clears the mark, runs onFinish, then starts the first pending
     * switch.
     */
    private final void pendSwitch(final Switcher switcher, final Runnable onFinish) {
        assert (switcher != null);
        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                // Inside the anonymous class, this is the wrapper runnable itself. It is kept so
                // the finish callback can check its identity.
                final Runnable thisSwitch = this;
                assert (LeZhurController.this.mRunningSwitch == null);
                LeZhurController.this.mRunningSwitch = thisSwitch;
                switcher.doSwitch(new Runnable() {

                    @Override
                    public void run() {
                        assert (LeZhurController.this.mRunningSwitch == thisSwitch);
                        LeZhurController.this.mRunningSwitch = null;

                        // onFinish runs while mRunningSwitch is null. If it calls pendSwitch, that
                        // new switch starts at once, and the check below then leaves the queue for
                        // the new switch's own finish callback.
                        if (onFinish != null) {
                            onFinish.run();
                        }
                        // start the next queued switch, if any
                        if (LeZhurController.this.mRunningSwitch == null
                                && LeZhurController.this.mPendingSwitchList.size() > 0) {
                            Runnable next = LeZhurController.this.mPendingSwitchList.getFirst();
                            LeZhurController.this.mPendingSwitchList.removeFirst();
                            next.run();
                        }
                    }

                });
            }

        };

        // When idle, the switch runs at once on the caller's thread; otherwise it waits in the
        // list. For example, two goHome calls made while the splash is hiding run one after the
        // other.
        if (this.mRunningSwitch == null) {
            this.mRunningSwitch = myRunnable;
            this.mRunningSwitch.run();
        } else {
            this.mPendingSwitchList.add(myRunnable);
        }
    }

    /**
     * The surfing controller is the only scene, so this is null until it is built.
     */
    private final SceneController activeScene() {
        return this.mSurfingController;
    }

    private final ManagedActivity getCurActivity() {
        // The hosting activity must be a ManagedActivity, because the screen and keyboard methods
        // depend on this cast.
        return (ManagedActivity) this.getActivity();
    }
}
