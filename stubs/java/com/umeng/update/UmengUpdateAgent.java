package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Umeng update SDK, which can't be had here. No update server can be had either:
 * the update source is the version that setNewVersionForTests put in (none otherwise, so every check
 * answers 1, no update). update() compares it with the installed version code and answers the
 * listener; with auto popup on, a newer version also shows the update dialog. Nothing is downloaded.
 */
@SuppressWarnings("deprecation")
public class UmengUpdateAgent {

	private static boolean mUpdateOnlyWifi = true;
	private static boolean mUpdateAutoPopup = true;
	private static UmengUpdateListener mUpdateListener = null;
	private static UpdateResponse mNewVersion = null;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		mUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		mUpdateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mUpdateListener = listener;
	}

	/** Tests only: the version the update source offers from now on (null: none). */
	public static void setNewVersionForTests(UpdateResponse newVersion) {
		mNewVersion = newVersion;
	}

	/**
	 * Answers at once on the calling thread, and never with 3 because there is no server to time
	 * out; the Umeng SDK answers only after asking its server.
	 */
	public static void update(Context context) {
		int status = 1;
		UpdateResponse response = null;
		if (mNewVersion != null && mNewVersion.versionCode > installedVersionCode(context)) {
			response = mNewVersion;
			status = mUpdateOnlyWifi && !onWifi(context) ? 2 : 0;
		}
		if (mUpdateListener != null) {
			mUpdateListener.onUpdateReturned(status, response);
		}
		if (mUpdateAutoPopup && status == 0) {
			showUpdateDialog(context, response);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		// Both buttons only close the dialog; in the Umeng SDK the update button starts the
		// download.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", null)
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static int installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
