/*
 * Keeps one monitor, made at startup from the application context and returned by get, which is
 * null before then. It records whether a network is connected and registers a connectivity
 * broadcast receiver. Each broadcast rechecks the active network. Only when the result differs
 * from the recorded state does the receiver store it and tell every listener in order.
 */
package com.app.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity. Listeners are told on the main thread when the network comes or goes.
 */
@SuppressWarnings("deprecation")
public class NetworkMonitor {
	private static NetworkMonitor mSingleton = null;

	private final ConnectivityManager mConnectivityManager;
	/**
	 * Copy-on-write, so listeners may be added or removed, even from inside a callback, without
	 * disturbing a loop in progress.
	 */
	private final CopyOnWriteArrayList<NetworkListener> mListeners = new CopyOnWriteArrayList<NetworkListener>();
	private boolean mIsConnected;

	public static NetworkMonitor get() {
		return mSingleton;
	}

	public static void startup(Context context) {
		// Uses the application context, so the receiver is not tied to any activity.
		mSingleton = new NetworkMonitor(context.getApplicationContext());
	}

	private NetworkMonitor(Context context) {
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Seeded before the receiver is registered, so a broadcast reporting the same state
		// notifies nobody.
		mIsConnected = getIsNetworkConnected();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean connected = getIsNetworkConnected();
				// Several broadcasts can report the same connected state; only a flip is passed
				// on.
				if (connected == mIsConnected) {
					return;
				}
				mIsConnected = connected;
				for (NetworkListener listener : mListeners) {
					if (connected) {
						listener.onNetworkConnected(NetworkMonitor.this);
					} else {
						listener.onNetworkDisconnected(NetworkMonitor.this);
					}
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public boolean getIsNetworkConnected() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// No active network counts as disconnected.
		return info != null && info.isConnected();
	}

	public void addNetworkListener(NetworkListener listener) {
		mListeners.addIfAbsent(listener);
	}

	public void removeNetworkListener(NetworkListener listener) {
		mListeners.remove(listener);
	}
}
