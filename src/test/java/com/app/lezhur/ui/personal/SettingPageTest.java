/*
 * Drives the home scene's settings page under Robolectric, with the app talking to the StubServer
 * that ServerTest starts. Each test begins in openSettings, which launches to the home scene and
 * taps "设置". The helper open then taps a row, answers the sign-in dialog when a login is given,
 * and waits until the page's view shows. Nothing runs until the paused main looper is moved: click
 * advances it 500 ms, and await also idles it until a condition holds. Server replies, dialogs and
 * toasts can therefore only be checked after one of these calls.
 */
package com.app.lezhur.ui.personal;

import static com.app.testing.AppSteps.account;
import static com.app.testing.AppSteps.find;
import static com.app.testing.AppSteps.signIn;
import static com.app.testing.AppSteps.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ilezhur.R;
import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.domain.Dresser;
import com.app.lezhur.ui.general.PicSelectionView;
import com.app.lezhur.ui.general.PicView;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.ConversationActivity;

/** The rows of the home scene's settings page and the pages they open, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class SettingPageTest extends ServerTest {
    /**
     * A fresh activity for each test, set by openSettings; every lookup searches its decor view.
     */
    private LeZhurActivity mActivity;

    @Before
    public void openSettings() throws Exception {
        mActivity = startHome();
        // find returns null when no shown view has the text, so a missing label fails here with a
        // NullPointerException.
        click(find(mActivity.getWindow().getDecorView(), "设置"));
    }

    @Test
    public void accountDetailEditsEachFieldSavesAndLeaves() throws Exception {
        // The account page asks for a sign-in, so 13800000001 is signed in, and open waits until
        // the AccountDetailView shows.
        View page = open("账户信息设置", "13800000001", AccountDetailView.class);
        // the page opened by the sign-in shows the user just signed in
        assertEquals("小美", text(page, R.id.personal__account_detail_view__nicename));
        page.findViewById(R.id.personal__account_detail_view__nicename_contain).performClick();
        // The nickname editor is the latest dialog, and its first EditText takes the new name.
        Dialog input = ShadowDialog.getLatestDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("美美");
        click(find(input.getWindow().getDecorView(), "确定"));
        assertFalse(input.isShowing());
        pick(page, R.id.personal__account_detail_view__xingbie_contain, "男");
        pick(page, R.id.personal__account_detail_view__xingzuo_contain, "狮子座");
        // The three labels are checked in one string: "美美" + "男" + "狮子座".
        assertEquals("美美男狮子座", text(page, R.id.personal__account_detail_view__nicename)
                + text(page, R.id.personal__account_detail_view__xingbie) + text(page, R.id.personal__account_detail_view__xingzuo));
        final Account account = account();
        // The account detail holds gender as "M" while the page shows "男". The detail is read
        // again on each poll because it changes only after the server answers.
        await("fields kept", () -> "美美M狮子座".equals(detail(account).getNiceName() + detail(account).getGender() + detail(account).getStar()));

        ((EditText) page.findViewById(R.id.personal__account_detail_view__workdetail)).setText("爱化妆");
        click(find(page, "保存"));
        // Saving closes the page, so the wait ends once it is no longer shown.
        await("left", () -> !page.isShown());
        await("description kept", () -> "爱化妆".equals(detail(account).getDescription()));
        // With a null login no sign-in dialog is answered, since the account is still signed in.
        // The back press must close the page.
        View again = open("账户信息设置", null, AccountDetailView.class);
        mActivity.onBackPressed();
        assertFalse(again.isShown());
    }

    @Test
    public void portraitIsPickedUploadedAndSet() throws Exception {
        View page = open("账户信息设置", "13800000002", AccountDetailView.class);
        final Account account = account();
        // The old portrait URI is kept so the wait below can tell when the upload has replaced it.
        final String old = detail(account).getCustomPic().getUriS();
        // face is found before the pick, so both checks below read this same PicView.
        final PicView face = find(page.findViewById(R.id.personal__account_detail_view__icon), PicView.class);
        pickPicture(page.findViewById(R.id.personal__account_detail_view__icon), 16);
        await("portrait set", () -> !old.equals(detail(account).getCustomPic().getUriS()));
        await("portrait shown", () -> face.getDrawable() != null);
    }

    @Test
    public void refusedSavesShowAgainWhatTheServerHolds() throws Exception {
        // 小美's portrait is the server's 160 px picture: no other case changes it
        final View page = open("账户信息设置", "13800000001", AccountDetailView.class);
        final PicView face = find(page.findViewById(R.id.personal__account_detail_view__icon), PicView.class);
        await("portrait shown", () -> face.getDrawable() != null);
        final String gender = text(page, R.id.personal__account_detail_view__xingbie);
        // With the token replaced, the saves below are refused, and the page must fall back to
        // what the server holds.
        account().setLoginToken("expired");
        // Picks the other gender: if "男" shows, "女" is picked, so the label changes before the
        // refusal restores it.
        pick(page, R.id.personal__account_detail_view__xingbie_contain, "男".equals(gender) ? "女" : "男");
        await("gender back", () -> gender.equals(text(page, R.id.personal__account_detail_view__xingbie)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败"));
        pickPicture(page.findViewById(R.id.personal__account_detail_view__icon), 16);
        // A width of 160 tells the server's picture apart from the 16 px one that was just picked.
        await("old portrait back", () -> face.getDrawable() != null && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 160);
    }

    @Test
    public void authenticInfoIsSavedWithItsPicturesAndShownAgain() throws Exception {
        PicSelectionView cards = open("修改认证信息", "13800000002", PicSelectionView.class);
        // The page loads behind a dialog, and fields are filled only after that dialog closes.
        await("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        field("真实姓名").setText("王丽");
        // The strip's last child asks for a picture; after one pick it holds exactly one URI.
        pickPicture(cards.getChildAt(cards.getChildCount() - 1), 16);
        assertEquals(1, cards.getPicUries().size());
        // a strip with room for one picture, or none, stacks them in one column
        for (int width : new int[] {100, 50}) {
            // Each width is measured exactly with an unspecified height, then laid out. The second
            // child must start below the first one's bottom.
            cards.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cards.layout(0, 0, width, cards.getMeasuredHeight());
            assertTrue(cards.getChildAt(1).getTop() > cards.getChildAt(0).getBottom());
        }
        click(find(mActivity.getWindow().getDecorView(), "保存"));
        await("saved", () -> !cards.isShown());

        // Reopened without a sign-in to check that the saved name and picture come back from the
        // server.
        final PicSelectionView shown = open("修改认证信息", null, PicSelectionView.class);
        await("info shown", () -> "王丽".equals(field("真实姓名").getText().toString()) && shown.getPicUries().size() == 1);
        // A saved picture is served from the server's pic/ path: the base URI with "api.php/"
        // replaced by "pic/".
        assertTrue(shown.getPicUries().get(0).startsWith(server().getBaseUri().replace("api.php/", "pic/")));

        // an empty file fails its upload: the save ends and the page stays
        pickPicture(shown.getChildAt(shown.getChildCount() - 1), 0);
        click(find(mActivity.getWindow().getDecorView(), "保存"));
        // The progress dialog closing marks the end of the failed save.
        await("save failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败"));
        assertTrue(shown.isShown());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // The about page is found by its text, "版本 " followed by the app version, so open returns
        // that TextView.
        View version = open("关于乐猪美妆", null, "版本 " + LeZhurApp.getApp().getAppVersion());
        mActivity.onBackPressed();
        assertFalse(version.isShown());
    }

    @Test
    public void updateCheckToastsWithoutNetworkElseAsksTheUpdateSource() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) LeZhurApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the check only toasts the network error.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(row("检测升级"));
        assertEquals(mActivity.getString(R.string.general__shared__network_error), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(connected);
        click(row("检测升级"));
        assertEquals(mActivity.getString(R.string.UMNoUpdate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineServiceStartsTheCustomerServiceChat() throws Exception {
        // Signs in through the account page, then backs out to the settings rows.
        open("账户信息设置", "13800000001", AccountDetailView.class);
        mActivity.onBackPressed();
        click(row("在线客服"));
        // Waits until the activity starts another activity, then checks that it is the chat.
        await("the chat", () -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals(ConversationActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOffAsksFirstThenClearsTheAccount() throws Exception {
        open("账户信息设置", "13800000001", AccountDetailView.class);
        mActivity.onBackPressed(); // the settings page now follows the account signed in
        click(find(mActivity.getWindow().getDecorView(), "退出当前账号"));
        // Cancelling must leave the account signed in.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertTrue(AccountManager.get().hasAccount());
        View exit = find(mActivity.getWindow().getDecorView(), "退出当前账号");
        click(exit);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertFalse(AccountManager.get().hasAccount());
        // After signing out, the row no longer shows.
        assertFalse(exit.isShown());
    }

    // ====================================================================================================

    /** Taps the row, signs in when asked, and waits for the page's view. */
    @SuppressWarnings("unchecked")
    private <T extends View> T open(String row, String login, Object what) throws Exception {
        click(row(row));
        if (login != null) {
            signIn(login, "123456");
        }
        // The lambda cannot assign a local variable, so the match is kept in a one-element array.
        final View[] found = new View[1];
        await(row, () -> (found[0] = find(mActivity.getWindow().getDecorView(), what)) != null);
        return (T) found[0];
    }

    /**
     * Taps the row, taps the item in the list dialog it opens, and requires the tap to close that
     * dialog.
     */
    private void pick(View page, int row, String item) {
        page.findViewById(row).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        click(find(list.getWindow().getDecorView(), item));
        assertFalse(list.isShowing());
    }

    /** Taps the view that asks for a picture, and answers with a new PNG file of size by size pixels, empty for 0. */
    private void pickPicture(View view, int size) throws Exception {
        click(view);
        // The file is named after its size, for example pick16.png, so picks of the same size
        // overwrite one file in the cache dir.
        File png = new File(mActivity.getCacheDir(), "pick" + size + ".png");
        if (size > 0) {
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
        } else {
            new FileOutputStream(png).close();
        }
        // The tap must have started an activity for result. That activity is answered with
        // RESULT_OK and the file's URI, as a picker would.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /**
     * The input is the label's next sibling in the same parent: a label at index 2 gives the
     * EditText at index 3.
     */
    private EditText field(String label) {
        View view = find(mActivity.getWindow().getDecorView(), label);
        ViewGroup parent = (ViewGroup) view.getParent();
        return (EditText) parent.getChildAt(parent.indexOfChild(view) + 1);
    }

    /**
     * A row is the label's parent, so the whole row takes the tap.
     */
    private View row(String text) {
        return (View) find(mActivity.getWindow().getDecorView(), text).getParent();
    }

    private static Dresser detail(Account account) {
        return account.getAccountDetail();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // performClick is false when no click listener ran, which fails the test. The 500 ms
        // advance then lets posted delays and animations run.
        assertTrue(view.performClick());
        MainLooper.advance(500);
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // The clock moves 500 ms first, so delayed work is due before the condition is polled.
        MainLooper.advance(500);
        MainLooper.idleUntil(what, condition);
    }
}
