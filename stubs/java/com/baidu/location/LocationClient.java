/*
 * Fixes come only from pushFix or the system property "baidu.location.fix", which start reads.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, which can't be had here: location is a device. The
 * fixes come from a stand-in source instead: pushFix (a test's call), or at start() the system
 * property "baidu.location.fix" = "lat,lng,city,address" (set on the command that starts the app).
 * None otherwise. A started client hands each fix to its registered listeners on the main thread.
 * Without an address wanted (LocationClientOption.setIsNeedAddress) the fix carries no city or address.
 */
public class LocationClient {

	private static final List<LocationClient> mStarted = new ArrayList<LocationClient>();

	/** The stand-in source: delivers a fix to every started client. */
	public static void pushFix(BDLocation fix) {
		synchronized (mStarted) {
			for (LocationClient client : mStarted) {
				client.deliver(fix);
			}
		}
	}

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	/**
	 * Unlike the SDK, start locates nothing itself; with the property unset, no fix arrives until
	 * pushFix is called.
	 */
	public void start() {
		synchronized (mStarted) {
			// The clients of an earlier application (a test's) are let go.
			if (!mStarted.isEmpty() && mStarted.get(0).mContext != mContext) {
				mStarted.clear();
			}
			if (!mStarted.contains(this)) {
				mStarted.add(this);
			}
		}
		String fix = System.getProperty("baidu.location.fix");
		if (fix != null) {
			String[] parts = fix.split(",", 4);
			deliver(new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
					parts.length > 2 ? parts[2] : null, parts.length > 3 ? parts[3] : null));
		}
	}

	private void deliver(BDLocation fix) {
		final BDLocation located = mOption.mIsNeedAddress ? fix
				: new BDLocation(fix.getLatitude(), fix.getLongitude(), null, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<BDLocationListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(located);
				}
			}
		});
	}
}
