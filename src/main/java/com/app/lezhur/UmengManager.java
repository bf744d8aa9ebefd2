/*
 * Wraps analytics and app-update checks in one process-wide instance that startup must create
 * before get is called, and the enabled flag chosen there gates every public action. When enabled,
 * the instance registers with the app's activity lifecycle so each pause and resume is forwarded
 * to MobclickAgent for session tracking. The two update-check modes set the same static
 * UmengUpdateAgent options before calling update, so whichever mode ran last leaves its options in
 * place.
 */
package com.app.lezhur;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.app.core.app.ManagedActivity;
import com.app.core.app.ManagedActivityLifecycleMonitor;
import com.app.core.network.NetworkMonitor;
import com.app.ilezhur.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class UmengManager implements ManagedActivityLifecycleMonitor {

	private static UmengManager mSingleton = null;

	public static UmengManager get() {
		assert (mSingleton != null);
		return mSingleton;
	}

	/**
	 * Only the first call creates the instance; when assertions are off, later calls are ignored
	 * and the first enabled flag stays.
	 */
	public static void startup(LeZhurApp app, boolean enabled) {
		assert (mSingleton == null);
		if (mSingleton == null) {
			mSingleton = new UmengManager(app, enabled);
		}
	}

	private final LeZhurApp mApp;
	private final boolean mEnabled;

	private UmengManager(LeZhurApp app, boolean enabled) {
		mApp = app;
		mEnabled = enabled;
		// Lifecycle hooks are attached only when enabled, so a disabled instance never reports
		// pause or resume.
		if (mEnabled) {
			mApp.addActivityLifecycleMonitor(this);
		}
	}

	@Override
	public void onActivityCreate(ManagedActivity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityPause(ManagedActivity activity) {
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityResume(ManagedActivity activity) {
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onActivityDestroy(ManagedActivity activity) {

	}

	/**
	 * Silent background check: limited to Wi-Fi, lets the agent show its own dialog, and clears
	 * any listener a manual check installed so that listener's toasts do not fire here.
	 */
	public void checkUpdateAuto(final Context context) {
		if (mEnabled) {
			try {
				UmengUpdateAgent.setUpdateOnlyWifi(true);
				UmengUpdateAgent.setUpdateAutoPopup(true);
				UmengUpdateAgent.setUpdateListener(null);
				UmengUpdateAgent.update(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void checkUpdateManual(final Context context) {
		if (mEnabled) {
			try {
				// With no connection a toast is shown and no request is sent.
				if (!NetworkMonitor.get().getIsNetworkConnected()) {
					Toast.makeText(context, R.string.general__shared__network_error, Toast.LENGTH_SHORT).show();
				} else {
					// Allows mobile data and turns off the automatic popup, so the listener below
					// decides what to show for each returned status.
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int status, UpdateResponse ui) {
							switch (status) {
							case 0: // 有更新
								UmengUpdateAgent.showUpdateDialog(context, ui);
								break;
							case 1: // 没有更新
								Toast.makeText(context, R.string.UMNoUpdate, Toast.LENGTH_SHORT).show();
								break;
							case 2: // 非wifi下
								UmengUpdateAgent.showUpdateDialog(context, ui);
								break;
							case 3: // 连接超时
								Toast.makeText(context, R.string.UMConnectServerError, Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
					UmengUpdateAgent.update(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void openFeedBack() {
		if (!mEnabled) {

		}
	}

	/**
	 * Events are tagged with the app's current top activity, so they rely on the app tracking one.
	 */
	public void onEvent(String eventID) {
		if (mEnabled) {
			MobclickAgent.onEvent(mApp.getTopActivity(), eventID);
		}
	}

	public void onEvent(String eventID, String label) {
		if (mEnabled) {
			MobclickAgent.onEvent(mApp.getTopActivity(), eventID, label);
		}
	}

	public void onEvent(String eventID, HashMap<String, String> map) {
		if (mEnabled) {
			MobclickAgent.onEvent(mApp.getTopActivity(), eventID, map);
		}
	}
}
