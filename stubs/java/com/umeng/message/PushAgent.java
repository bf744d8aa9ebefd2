package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's agent, which can't be had here. No push server exists: enabling
 * registers the device locally (UmengRegistrar makes its id); app starts and the click handler have
 * nothing to report to or call here.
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

	private PushAgent(Context context) {
		mContext = context;
	}

	public void enable() {
		// The id exists as soon as this returns; the Umeng SDK registers over the network, so its
		// id can stay empty until then.
		UmengRegistrar.getRegistrationId(mContext);
	}

	public void onAppStart() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}
}
