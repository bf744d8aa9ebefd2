/*
 * Steps that move the app as a user would, under Robolectric. startHome launches LeZhurActivity
 * and runs the main looper past the splash to the home scene. find searches shown views by class
 * or text. account reads the signed-in account, and dialog with answer fills the sign-in form when
 * the app asks. Every wait goes through MainLooper, because nothing advances on its own.
 * forgetSingleton clears a static mSingleton field between tests.
 */
package com.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ilezhur.R;
import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.ui.surfing.SurfingController;
import com.app.lezhur.ui.surfing.SurfingFeature;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The steps the tests take through the app as a user would: start it, find views, sign in. */
public final class AppSteps {
    private AppSteps() {}

    /** Runs the main looper until the app's background init is done. */
    public static LeZhurApp waitForApp() throws Exception {
        MainLooper.idleUntil("app init", () -> LeZhurApp.getApp().isReady());
        return LeZhurApp.getApp();
    }

    /** Launches LeZhurActivity and runs it until its splash shows. */
    public static LeZhurActivity launchToSplash() throws Exception {
        // setup takes the activity through create, start and resume before the looper is idled.
        final LeZhurActivity activity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
        MainLooper.idleUntil("the splash", () -> splash(activity) != null);
        return activity;
    }

    /** The splash's text while it shows (null once it is gone). */
    public static TextView splash(LeZhurActivity activity) {
        // Only shown views match in find, so this is null as soon as the splash text is hidden.
        return find(activity.getWindow().getDecorView(), activity.getString(R.string.app_name));
    }

    /** Runs the activity past its splash until the home scene is active. */
    public static void waitPastSplash(final LeZhurActivity activity) throws Exception {
        // Advances the clock 1500 ms first so the splash's delayed steps fall due, then idles
        // until the surfing bar shows and the splash is gone.
        MainLooper.advance(1500);
        MainLooper.idleUntil("the home scene", () -> home(activity) != null && home(activity).isSurfingBarShowing()
                && splash(activity) == null);
    }

    /** Launches the activity and runs it past the splash. */
    public static LeZhurActivity startHome() throws Exception {
        LeZhurActivity activity = launchToSplash();
        waitPastSplash(activity);
        return activity;
    }

    public static SurfingController home(LeZhurActivity activity) {
        return (SurfingController) activity.queryFeature(SurfingFeature.class);
    }

    /** The first shown view (the root included) that is of the class, or a text view with the text. */
    public static View find(View view, Object what) {
        // A depth-first search that checks the view before its children. A Class matches
        // subclasses through isInstance, and a text must equal the TextView's whole text. Views
        // under a hidden parent are not shown, so they never match.
        if (view.isShown() && (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // For a view that is not a ViewGroup the loop ends at once, and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // The cast to Object selects the general overload; a null result passes through type.cast.
        return type.cast(find(view, (Object) type));
    }

    public static TextView find(View view, String text) {
        return (TextView) find(view, (Object) text);
    }

    /** The signed-in account (null while none is). */
    public static Account account() {
        final Account[] found = new Account[1];
        // found is filled only if onQueryAccountOk runs before queryAccount returns. An error or a
        // later callback leaves null.
        AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
            @Override
            public void onQueryAccountOk(Account account) {
                found[0] = account;
            }

            @Override
            public void onQueryAccountError(Account account, String reason) {
            }
        }, "");
        return found[0];
    }

    /** Waits for the dialog with the title to show. */
    public static AlertDialog dialog(final String title) throws Exception {
        // Matches only the latest AlertDialog, and only once it shows with exactly this title.
        MainLooper.idleUntil(title + " dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills the sign-in (or register) dialog's form and presses the button. */
    public static void answer(AlertDialog dialog, String loginName, String password, int button) {
        // The form's first two children are taken as the login EditText and the password EditText,
        // in that order.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(loginName);
        ((EditText) form.getChildAt(1)).setText(password);
        dialog.getButton(button).performClick();
    }

    /** Answers the sign-in dialog the app asks with. */
    public static void signIn(String loginName, String password) throws Exception {
        answer(dialog("登录"), loginName, password, DialogInterface.BUTTON_POSITIVE);
    }

    /** Drops the class's singleton, which outlives the app between tests, so a fresh one is made. */
    public static void forgetSingleton(Class<?> type) throws Exception {
        // Throws NoSuchFieldException when the class has no field named mSingleton. set(null,
        // null) clears the static field.
        Field singleton = type.getDeclaredField("mSingleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
