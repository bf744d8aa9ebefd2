package com.app.lezhur.domain;

import org.json.JSONObject;

public class PicBanner {
	private String mDataUri;
	private String mImageUri;
	
	/**
	 * Missing keys give empty strings rather than null.
	 */
	public PicBanner(JSONObject josn){
		mDataUri = josn.optString("url", "");
		mImageUri = josn.optString("img", "");
	}

	public String getDataUri() {
		return mDataUri;
	}

	public String getImageUri() {
		return mImageUri;
	}

}
