/*
 * Holds three URIs of one picture under keys l, m and s, built either from JSON or from given
 * strings.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class CustomPic {

	private String mPicL;
	private String mPicM;
	private String mPicS;

	/**
	 * Missing keys become empty strings, so an empty JSONObject gives a picture with three empty
	 * URIs.
	 */
	public CustomPic(JSONObject jsonObject) throws Exception {
		mPicL = jsonObject.optString("l","");
		mPicM = jsonObject.optString("m","");
		mPicS = jsonObject.optString("s","");
	}
	
	public CustomPic(String picl, String picm, String pics) {
		mPicL = picl;
		mPicM = picm;
		mPicS = pics;
	}
	
	public String getUriL() {
		return mPicL;
	}
	
	public String getUriM() {
		return mPicM;
	}
	
	public String getUriS() {
		return mPicS;
	}
}
