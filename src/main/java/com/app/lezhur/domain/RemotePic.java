/*
 * Built from the data object of an upload answer. Both fields read as empty strings when their
 * keys are missing, and nothing changes them afterwards.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

/**
 * A picture kept by the server: the key it gave the upload and the URL it serves it at. An empty
 * object gives empty strings.
 */
public class RemotePic {

	private String mKey;
	private String mUri;

	public RemotePic(JSONObject json) {
		mKey = json.optString("key", "");
		mUri = json.optString("l", "");
	}

	public String getKey() {
		return mKey;
	}

	public String getUri() {
		return mUri;
	}
}
