/*
 * Keeps only the address flag; the other setters ignore their arguments.
 */
package com.baidu.location;

/** Stand-in for the Baidu location SDK's request options (see LocationClient); only whether an address is wanted matters here. */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mIsNeedAddress = false;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
