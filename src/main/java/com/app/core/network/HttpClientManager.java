/*
 * Builds one pooled DefaultHttpClient for the app at startup and ties it to a NetworkMonitor,
 * whose connect and disconnect events both close every idle pooled connection. get returns null
 * until startup has run, and startup does not use its Context.
 */
package com.app.core.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Owns the app's shared HTTP client. Its pooled connections die with the network they were made
 * on, so they are dropped whenever connectivity changes.
 */
@SuppressWarnings("deprecation")
public class HttpClientManager {
	private static HttpClientManager mSingleton = null;

	private final PoolingClientConnectionManager mConnectionManager = new PoolingClientConnectionManager();
	private final DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient(mConnectionManager);

	public static HttpClientManager get() {
		return mSingleton;
	}

	public static void startup(Context context, NetworkMonitor networkMonitor) {
		// Each call replaces the instance and adds another listener to the monitor.
		mSingleton = new HttpClientManager(networkMonitor);
	}

	private HttpClientManager(NetworkMonitor networkMonitor) {
		networkMonitor.addNetworkListener(new NetworkListener() {
			@Override
			public void onNetworkConnected(NetworkMonitor networkMonitor) {
				// An idle time of zero closes every idle connection; connections in use are left
				// alone, so later requests open fresh ones.
				mConnectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			}

			@Override
			public void onNetworkDisconnected(NetworkMonitor networkMonitor) {
				mConnectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			}
		});
	}

	/**
	 * Safe to share between threads.
	 */
	public DefaultHttpClient getDefaultHttpClient() {
		return mDefaultHttpClient;
	}
}
