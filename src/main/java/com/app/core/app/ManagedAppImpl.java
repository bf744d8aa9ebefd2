package com.app.core.app;

import android.app.Activity;
import android.os.AsyncTask;

import com.app.ui.sys.MainThread;

import java.util.LinkedList;

/** An implementation of one type of managed application. Provides the following common facilities:
 * <ul>
 * <li>Initialization in background threads</li>
 * </ul>
 *
 */
public abstract class ManagedAppImpl extends ManagedApp {
    /**
     * Created once per instance, so initialization can run only once: a second execute() on the
     * same AsyncTask throws.
     */
    private final InitTask mInitTask;
    /**
     * Filled from the background thread while the task runs and drained on the main thread in
     * onPostExecute; it is not synchronized.
     */
    private final LinkedList<Runnable> mPreReadyRunList = new LinkedList<Runnable>();
    /**
     * Touched only from main-thread callbacks, so it needs no locking.
     */
    private final LinkedList<Runnable> mOnReadyRunList = new LinkedList<Runnable>();

    public ManagedAppImpl() {
        mInitTask = new InitTask();
    }

    public boolean isReady() {
        return mInitTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    public void runPreReady(Runnable runnable) {
        // Only valid from inside onBackgroundInit, while the task is running off the main thread.
        assert mInitTask.getStatus() == AsyncTask.Status.RUNNING;
        assert !MainThread.is();
        mPreReadyRunList.add(runnable);
    }

    /** Runs the given runnable once initialization has finished. Returns false if the
     * runnable was deferred to the main thread, true otherwise. */
    public boolean runWhenReady(final Runnable runnable) {
        // True means the runnable already ran (or was null); false means it was queued.
        final boolean isReadyDuringExecution = true;
        final boolean isReadyUponReturn = false;

        if (runnable != null) {
            if (MainThread.is() && mInitTask.getStatus() == AsyncTask.Status.FINISHED) {
                runnable.run();
            } else {
                MainThread.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked on the main thread because initialization may have finished
                        // between posting and running.
                        if (mInitTask.getStatus() == AsyncTask.Status.FINISHED) {
                            runnable.run();
                        } else {
                            mOnReadyRunList.add(runnable);
                        }
                    }
                });
                return isReadyUponReturn;
            }
        }

        return isReadyDuringExecution;
    }

    /** Starts the background initialization, which calls {@link #onBackgroundInit()}. */
    @Override
    public void onCreate() {
        super.onCreate();
        // Throws IllegalStateException if onCreate runs twice on the same instance.
        mInitTask.execute();
    }

    /** Subclasses should override this method to do background initialization. */
    protected abstract void onBackgroundInit();

    /** Returns the class of the application's main activity. */
    public abstract Class<? extends Activity> getMainActivityClass();

    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            onBackgroundInit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Pre-ready runnables always run before any on-ready runnable.
            for (Runnable each: mPreReadyRunList) {
                each.run();
            }
            mPreReadyRunList.clear();

            // Posted so that runnables queued by runWhenReady callbacks already on the main
            // thread's queue are in the list before it is drained.
            MainThread.runLater(new Runnable() {
                @Override
                public void run() {
                    for (Runnable each: mOnReadyRunList) {
                        each.run();
                    }
                    mOnReadyRunList.clear();
                }
            });
        }
    }
}
