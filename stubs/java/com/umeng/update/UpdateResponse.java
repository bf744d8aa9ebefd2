package com.umeng.update;

/** Stand-in for the Umeng update SDK's answer (see UmengUpdateAgent): the newer version offered. */
public class UpdateResponse {
	public final int versionCode;
	public final String version;
	public final String updateLog;

	public UpdateResponse(int versionCode, String version, String updateLog) {
		this.versionCode = versionCode;
		this.version = version;
		this.updateLog = updateLog;
	}
}
