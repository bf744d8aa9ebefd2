/*
 * The body is empty: nothing is loaded or started, unlike the SDK's initializer.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start-up, which can't be had here. The map SDK is a service with
 * no server here; the only map type the app uses is LatLng, which needs nothing started.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
