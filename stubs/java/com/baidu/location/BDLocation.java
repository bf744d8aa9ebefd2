/*
 * A fix whose coordinates, city and address are fixed by the constructor.
 */
package com.baidu.location;

/** Stand-in for the Baidu location SDK's fix (see LocationClient): a point with its city and address. */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;
	private final String mAddrStr;

	public BDLocation(double latitude, double longitude, String city, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
