/*
 * Small Android helpers: converting dp to pixels, reading screen width and touch slop from the
 * context, deferring work until a view is laid out, and switching the system bars with the
 * full-screen flags.
 */
package com.app.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.app.ui.sys.MainThread;

public class UiUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 50 dp at density 2.75 is 137.5 + 0.5,
        // giving 138.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScaledTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Runs now if the view has been laid out, else once after its next layout.
     */
    public static void runAfterLayout(View view, final Runnable runnable) {
        // Runs synchronously in that case, before this method returns.
        if (view.isLaidOut()) {
            runnable.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on the first layout so the runnable runs only once.
                v.removeOnLayoutChangeListener(this);
                // Posted so the runnable may change the view tree outside the layout pass.
                MainThread.runLater(runnable);
            }

        });
    }

    @SuppressWarnings("deprecation")
    public static void doShowSystemBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Clears only the three hiding flags and keeps any other system UI flags set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SuppressWarnings("deprecation")
    public static void doHideSystemBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The sticky immersive flag lets a swipe show the bars for a while without clearing the
        // hiding flags; the window's full-screen flag also hides the status bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
