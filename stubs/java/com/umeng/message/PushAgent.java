package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Umeng push SDK's agent, which can't be had here. No push server exists: enabling
 * registers the device locally (UmengRegistrar makes its id), app starts are counted in the push
 * preferences, and the click handler is kept for notifications that never arrive here.
 */
public class PushAgent {

	private static PushAgent mSingleton = null;

	public static synchronized PushAgent getInstance(Context context) {
		if (mSingleton == null) {
			mSingleton = new PushAgent(context.getApplicationContext());
		}
		return mSingleton;
	}

	private final Context mContext;
	private UmengNotificationClickHandler mClickHandler = null;

	private PushAgent(Context context) {
		mContext = context;
	}

	public void enable() {
		UmengRegistrar.getRegistrationId(mContext);
	}

	public void onAppStart() {
		SharedPreferences sp = UmengRegistrar.prefs(mContext);
		sp.edit().putInt("app_starts", sp.getInt("app_starts", 0) + 1).commit();
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mClickHandler = handler;
	}
}
