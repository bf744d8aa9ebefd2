/*
 * Shows a full-size view with the app name and queues work for after it is gone. show() makes it
 * visible and runs its callback SHOW_TIME ms later. hide() waits until the app reports ready, then
 * hides the view, runs the queued work once in order and asks to be detached.
 */
package com.app.lezhur.ui.welcome;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.app.ilezhur.R;
import com.app.lezhur.LeZhurApp;

import java.util.LinkedList;

/**
 * The app name on the app's colour, shown while the app gets ready. It hides only once the app is
 * ready, then asks its parent to detach it.
 */
public class SplashController extends Controller {
    /**
     * Milliseconds between show() and its callback.
     */
    private static final int SHOW_TIME = 1500;

    /**
     * Set by the first hide to run; later hides and runWhenHidden go by it.
     */
    private boolean mHidden = false;

    private final LinkedList<Runnable> mOnHiddenList = new LinkedList<Runnable>();

    public SplashController(Context context) {
        super(ManagedContext.of(context));
        TextView view = new TextView(this.getContext());
        view.setText(R.string.app_name);
        view.setTextSize(36);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(this.getContext().getResources()
                .getColor(R.color.general__shared__fe6497));
        this.setContentView(view);
    }

    public void show(Runnable onShown) {
        this.getContentView().setVisibility(View.VISIBLE);
        this.runLater(onShown, SHOW_TIME);
    }

    public void hide() {
        LeZhurApp.getApp().runWhenReady(new Runnable() {

            @Override
            public void run() {
                // Several hide() calls can each queue this runnable; only the first does the work.
                if (SplashController.this.mHidden) {
                    return;
                }
                SplashController.this.mHidden = true;
                SplashController.this.getContentView().setVisibility(View.GONE);
                // Each runnable is taken off before it runs, so none runs twice.
                while (!SplashController.this.mOnHiddenList.isEmpty()) {
                    SplashController.this.mOnHiddenList.removeFirst().run();
                }
                SplashController.this.requestDetach();
            }

        });
    }

    public void runWhenHidden(Runnable runnable) {
        if (this.mHidden) {
            runnable.run();
        } else {
            this.mOnHiddenList.add(runnable);
        }
    }
}
