/*
 * Drives the account flows through AccountManager, the app's dialogs and a SpyActivity, against
 * the shared server from ServerTest: password sign-in, registration from the sign-in dialog,
 * auto-login from a saved login, the push-token handoff and log-off. Each test starts a
 * SpyActivity and then either calls queryAccount, which makes the app ask for a login, or calls
 * autoLogin. It then idles the main looper until a listener has recorded an outcome. Outcomes are
 * kept as strings ("ok:" plus the nice name, or "error:" plus the reason), so the assertions
 * compare plain lists. After each test, drainStore queues one more store session and waits for it,
 * so no request from that test finishes during the next one.
 */
package com.app.lezhur.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.domain.web.LzServerUriConfig;
import com.app.lezhur.domain.web.LzStore;
import com.app.lezhur.ui.personal.SettingPageView;
import com.app.testing.AppSteps;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The account jobs through the app's own classes against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest extends ServerTest {

    /** Records the login notifications and accepted push tokens LeZhurActivity receives. */
    public static class SpyActivity extends LeZhurActivity {
        /**
         * Events in arrival order, read by the tests' idleUntil conditions; the synchronized
         * wrapper keeps adds and reads from different threads from corrupting the list.
         */
        final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onLoginOk(Account account) {
            // Recorded before calling super, so the entry is already in the list while the
            // activity handles the login itself.
            mEvents.add("login");
            super.onLoginOk(account);
        }

        @Override
        public void onSetUmengPushTokenOk(String id) {
            // The id is kept in the entry, so a test can wait for exactly the registration id that
            // UmengRegistrar reports for this activity.
            mEvents.add("push:" + id);
            super.onSetUmengPushTokenOk(id);
        }
    }

    @Before
    public void waitForApp() throws Exception {
        AppSteps.waitForApp();
        // A mismatch means the app was started with another server setting, and every request in
        // the test would go elsewhere.
        assertEquals(server().getBaseUri(), LzServerUriConfig.get().getBaseUri());
    }

    @After
    public void drainStore() throws Exception {
        // The store's sessions run in order: once this one answers, the test's own ones are done.
        final List<String> done = new ArrayList<>();
        // The fetch only marks a point in the queue; either callback ends the wait, so a failed
        // fetch does not hang the teardown.
        LzStore.get().FetchConstItems(new LzStore.FetchConstItemsHandler() {
            @Override
            public void onFetchConstItemsOk(com.app.lezhur.constitem.ConstItem[] items) {
                done.add("ok");
            }

            @Override
            public void onFetchConstItemsError(String reason) {
                done.add(reason);
            }
        });
        MainLooper.idleUntil("store drained", () -> !done.isEmpty());
    }

    @Test
    public void signInAsksOnTopActivityAndRefusesWrongPassword() throws Exception {
        // The activity has to exist first, because the sign-in dialog is shown on the top
        // activity.
        startActivity();
        // A wrong password yields exactly one error entry, and no account is kept.
        assertEquals(Arrays.asList("error:用户名或密码错误"), signIn("13800000001", "654321"));
        assertFalse(AccountManager.get().hasAccount());

        // The second try gets a fresh results list from a new queryAccount; with the right
        // password it reports the account's nice name.
        assertEquals(Arrays.asList("ok:小美"), signIn("13800000001", "123456"));
        assertTrue(AccountManager.get().hasAccount());
    }

    @Test
    public void registerFromTheSignInDialogSignsTheNewAccountIn() throws Exception {
        startActivity();
        // With no account, queryAccount makes the app show the 登录 dialog; results fills only when
        // that flow ends.
        List<String> results = queryAccount();
        // Empty fields and the neutral button switch from the 登录 dialog to the 注册 dialog without
        // submitting.
        AppSteps.answer(AppSteps.dialog("登录"), "", "", DialogInterface.BUTTON_NEUTRAL);
        AppSteps.answer(AppSteps.dialog("注册"), "13900000009", "secret", DialogInterface.BUTTON_POSITIVE);
        MainLooper.idleUntil("registered", () -> !results.isEmpty());

        // The server names a new user after its login name.
        assertEquals(Arrays.asList("ok:13900000009"), results);
        assertTrue(AccountManager.get().hasAccount());
    }

    @Test
    public void autoLoginWithSavedLoginTellsEveryListener() throws Exception {
        Context app = LeZhurApp.getApp();
        // The login is written to preferences as if from an earlier run; only the new manager
        // created by startup reads it.
        Account saved = new Account(app);
        saved.setLoginName("13800000002");
        saved.setLoginPwd("123456");
        saved.save();
        // The next start: a new manager reads the saved login, and the app's listeners join it.
        AccountManager.startup(app);
        // Without RongCloudManager as a listener, no chat token is fetched and the "chat token
        // kept" wait would never end.
        AccountManager.get().addAccountLoginListener(RongCloudManager.get());
        SpyActivity activity = startActivity();
        String regId = UmengRegistrar.getRegistrationId(activity);
        // startup only loads the saved login; hasAccount stays false until autoLogin succeeds.
        assertFalse(AccountManager.get().hasAccount());

        AccountManager.get().autoLogin();
        // Waiting for this activity's push entry shows that the login reached the activity and the
        // server accepted the token.
        MainLooper.idleUntil("push token sent", () -> activity.mEvents.contains("push:" + regId));
        // RongCloudManager fetched the chat token, which the account keeps.
        MainLooper.idleUntil("chat token kept", () -> new JSONObject(app.getSharedPreferences("account", 0)
                .getString("account", "")).getString("rongcloud_token").startsWith("rc-"));
        assertTrue(AccountManager.get().hasAccount());
    }

    @Test
    public void pushTokenStopsListeningOnceAccepted() throws Exception {
        SpyActivity activity = startActivity();
        signIn("13800000001", "123456");
        String regId = UmengRegistrar.getRegistrationId(activity);
        MainLooper.idleUntil("push token sent", () -> activity.mEvents.contains("push:" + regId));
        // The count after the first login and its accepted push token; the second login must not
        // add to it.
        int told = activity.mEvents.size();

        final List<String> probe = new ArrayList<>();
        // The probe joins after the first sign-in and serves as the wait condition, because the
        // activity's own list must stay unchanged.
        AccountManager.get().addAccountLoginListener(new Account.LoginListener() {
            @Override
            public void onLoginOk(Account account) {
                probe.add("login");
            }

            @Override
            public void onLoginError(Account account, String reason) {
            }
        });
        AccountManager.get().autoLogin();
        // The wait is for two login notifications on the probe.
        MainLooper.idleUntil("signed in again", () -> probe.size() == 2);
        // Equal sizes show the activity got neither "login" nor "push:" entries from the second
        // login.
        assertEquals(told, activity.mEvents.size());
    }

    @Test
    public void logOffClearsTheAccountAndHidesTheButton() throws Exception {
        SpyActivity activity = startActivity();
        signIn("13800000001", "123456");
        // The page is built in the signed-in activity, so its exit button starts out visible.
        SettingPageView page = new SettingPageView(activity, null);
        View exit = findText(page, "退出当前账号");
        assertEquals(View.VISIBLE, exit.getVisibility());

        // Log-off receives the page; afterwards the button is GONE and the manager has no account.
        AppSteps.account().logoff(page);

        assertEquals(View.GONE, exit.getVisibility());
        assertFalse(AccountManager.get().hasAccount());
        // The saved record survives as JSON; the concatenation is "" only if both the login name
        // and the password are empty.
        JSONObject kept = new JSONObject(activity.getSharedPreferences("account", 0).getString("account", ""));
        assertEquals("", kept.getString("login_name") + kept.getString("mLogin_Pwd"));
    }

    // ====================================================================================================

    private SpyActivity startActivity() {
        // setup runs create, start and resume, so the activity is the resumed, top one.
        return Robolectric.buildActivity(SpyActivity.class).setup().get();
    }

    private List<String> queryAccount() {
        final List<String> results = new ArrayList<>();
        // The list is returned empty and filled later on the main looper, once the query ends in
        // either callback.
        AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
            @Override
            public void onQueryAccountOk(Account account) {
                results.add("ok:" + account.getAccountDetail().getNiceName());
            }

            @Override
            public void onQueryAccountError(Account account, String reason) {
                results.add("error:" + reason);
            }
        }, "");
        return results;
    }

    private List<String> signIn(String loginName, String password) throws Exception {
        // The listener is registered before the credentials are entered, so the sign-in outcome is
        // captured.
        List<String> results = queryAccount();
        AppSteps.signIn(loginName, password);
        MainLooper.idleUntil("signed in", () -> !results.isEmpty());
        return results;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text, in
     * child order, or null if none matches.
     */
    private View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
