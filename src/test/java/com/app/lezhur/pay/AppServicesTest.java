/*
 * Exercises the services LeZhurActivity and LeZhurApp rely on: payment through WXPayEntryActivity,
 * image picking, Umeng analytics and update checks, and location fixes from the Baidu client. Each
 * test drives the activity through Robolectric's shadows and feeds screen results back with
 * receiveResult. It then checks what reaches the listeners, the toasts or the dialogs. Hooks such
 * as setPaidForTests, setNewVersionForTests, getRecords and pushFix let a test set the answers and
 * read the calls.
 */
package com.app.lezhur.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.ilezhur.wxapi.WXPayEntryActivity;
import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.UmengManager;
import com.app.lezhur.account.Account;
import com.app.lezhur.domain.web.LzStore;
import com.app.testing.AppSteps;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AppServicesTest extends ServerTest {
	private LeZhurApp mApp;

	@Before
	public void setUp() throws Exception {
		mApp = AppSteps.waitForApp();
		// UmengManager outlives the app between tests.
		Field app = UmengManager.class.getDeclaredField("mApp");
		app.setAccessible(true);
		if (app.get(UmengManager.get()) != mApp) {
			AppSteps.forgetSingleton(UmengManager.class);
			UmengManager.startup(mApp, true);
		}
	}

	@Test
	public void doPayHandsTheChargeToThePaymentScreenAndItsAnswerToTheListener() throws Exception {
		LeZhurActivity activity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		List<Boolean> results = new ArrayList<>();
		// A blank account makes doPay refuse with a toast before any payment screen starts, and
		// adds nothing to results, as the final list shows.
		activity.doPay(new Account(mApp), "order-1", "wx", results::add);
		MainLooper.idleUntil("prepay refused", () -> ShadowToast.getLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		final Account account = new Account(mApp);
		account.setLoginName("13800000001");
		account.setLoginPwd("123456");
		// The activity serves as the login listener; isEmpty turns false once the login fills the
		// account.
		LzStore.get().accountLogin(account, activity);
		MainLooper.idleUntil("signed in", () -> !account.isEmpty());
		try {
			// Two rounds, with the payment screen answering unpaid and then paid; each answer goes
			// back through receiveResult, so results gets false and then true.
			for (boolean paid : new boolean[] {false, true}) {
				WXPayEntryActivity.setPaidForTests(paid);
				activity.doPay(account, "order-1", "wx", results::add);
				// The screen starts only after an asynchronous step, so the test idles until a
				// start is queued.
				MainLooper.idleUntil("payment screen", () -> shadow.peekNextStartedActivityForResult() != null);
				Intent pay = shadow.getNextStartedActivityForResult().intent;
				// The charge extra is JSON that carries the order number passed to doPay.
				assertEquals("order-1", new JSONObject(pay.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE)).get("order_no"));
				// The screen is built from the same intent, so it sets its own result code and
				// intent, which are then handed back.
				ShadowActivity screen = shadowOf(Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get());
				shadow.receiveResult(pay, screen.getResultCode(), screen.getResultIntent());
			}
		} finally {
			// Reset so that later tests start unpaid.
			WXPayEntryActivity.setPaidForTests(false);
		}
		assertEquals(Arrays.asList(false, true), results);
	}

	@Test
	public void doFindImageDeliversAFileOrContentPathOnce() {
		LeZhurActivity activity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		List<String> paths = new ArrayList<>();
		final int ok = Activity.RESULT_OK;
		activity.doFindImage(paths::add);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// Null data and the http Uri add no path; the http one shows the error toast.
		shadow.receiveResult(pick, ok, null);
		shadow.receiveResult(pick, ok, new Intent().setData(Uri.parse("http://h/a.jpg")));
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		shadow.receiveResult(pick, ok, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
		// The second file Uri adds nothing, because the first one already delivered this call's
		// path.
		shadow.receiveResult(pick, ok, new Intent().setData(Uri.parse("file:///sdcard/b.jpg")));
		assertEquals(Arrays.asList("/sdcard/a.jpg"), paths);

		Uri content = Uri.parse("content://gallery/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{"/sdcard/DCIM/c.jpg"}});
		// The resolver answers a query for this Uri with one row in the DATA column, and that row
		// becomes the path.
		shadowOf(activity.getContentResolver()).setCursor(content, cursor);
		// A new call arms delivery again; the earlier pick intent is reused for the result.
		activity.doFindImage(paths::add);
		shadow.receiveResult(pick, ok, new Intent().setData(content));
		assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/DCIM/c.jpg"), paths);
	}

	@Test
	public void activityLifecycleAndEventsReachTheAnalytics() {
		// The records are kept statically, so they are cleared before this test.
		MobclickAgent.getRecords().clear();
		ActivityController<LeZhurActivity> controller = Robolectric.buildActivity(LeZhurActivity.class).setup();
		UmengManager.get().onEvent("share", "blog");
		controller.pause();
		HashMap<String, String> map = new HashMap<>();
		map.put("channel", "wx");
		UmengManager.get().onEvent("pay", map);
		// Each event is tagged with the activity's name, including the event sent after pause.
		assertEquals(Arrays.asList("resume LeZhurActivity", "event LeZhurActivity share blog", "pause LeZhurActivity",
				"event LeZhurActivity pay {channel=wx}"), MobclickAgent.getRecords());
	}

	@Test
	public void autoUpdateCheckOnWifiShowsTheDialogForANewerVersion() {
		LeZhurActivity activity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
		// An active, connected Wi-Fi network is the condition under which the automatic check
		// proceeds.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// A newer version, 1.1.0, is made available; finally removes it so other tests see none.
		UmengUpdateAgent.setNewVersionForTests(new UpdateResponse(2, "1.1.0", ""));
		try {
			UmengManager.get().checkUpdateAuto(activity);
			// The dialog is read without idling, so the check shows it synchronously.
			assertEquals("发现新版本 1.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			UmengUpdateAgent.setNewVersionForTests(null);
		}
	}

	@Test
	public void locationFixesReachTheAppWhichAnswersFromTheLastOne() throws Exception {
		// Before any fix, the app answers latitude 0, city 全国 and an empty location.
		assertEquals(0, mApp.getLatLng().latitude, 0);
		assertEquals("全国", mApp.getLocationCity());
		assertEquals("", mApp.getLocation());
		List<BDLocation> fixes = new ArrayList<>();
		mApp.setBDLListener(fixes::add);
		LocationClient.pushFix(new BDLocation(31.23, 121.47, "上海", ""));
		MainLooper.idleUntil("first fix", () -> !fixes.isEmpty());
		LocationClient.pushFix(new BDLocation(30.25, 120.16, "杭州", "杭州市西湖区"));
		MainLooper.idleUntil("second fix", () -> "杭州".equals(mApp.getLocationCity()));
		// The listener heard only the first fix, though the app went on to take the second.
		assertEquals(1, fixes.size());
		assertEquals(30.25, mApp.getLatLng().latitude, 1e-9);
		assertEquals("杭州市西湖区", mApp.getLocation());
		// Setting a listener again delivers the last fix at once, without idling, so fixes.get(1)
		// is the 杭州 fix.
		mApp.setBDLListener(fixes::add);
		assertEquals("杭州", fixes.get(1).getCity());
	}
}
