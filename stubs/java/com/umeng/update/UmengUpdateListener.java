package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener (see UmengUpdateAgent). status: 0 a newer version,
 * 1 none, 2 a newer version but no Wi-Fi, 3 the update server timed out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
