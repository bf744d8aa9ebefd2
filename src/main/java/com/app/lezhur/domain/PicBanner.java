/*
 * Holds one banner parsed from JSON: a target url and an image URI, each an empty string when
 * missing.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class PicBanner {
	private String mDataUri;
	private String mImageUri;
	
	public PicBanner(JSONObject json){
		mDataUri = json.optString("url", "");
		mImageUri = json.optString("img", "");
	}

	public String getDataUri() {
		return mDataUri;
	}

	public String getImageUri() {
		return mImageUri;
	}

}
