/*
 * Called by NetworkMonitor, in listener order, when connectivity flips.
 */
package com.app.core.network;

public interface NetworkListener {
	void onNetworkConnected(NetworkMonitor networkMonitor);

	void onNetworkDisconnected(NetworkMonitor networkMonitor);
}
