package com.baidu.location;

/** Stand-in for the Baidu location SDK's request options (see LocationClient). */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	String mCoorType = "gcj02";
	boolean mIsNeedAddress = false;
	boolean mNeedDeviceDirect = false;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}
}
