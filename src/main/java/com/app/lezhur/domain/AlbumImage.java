/*
 * Holds an album image built from JSON; only the id is read, while the other fields keep their
 * empty-string defaults.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class AlbumImage {
	
	private String mId="";
	private String mText="";
	private String mCate="";
	private String mOwnerType="";
	
	public AlbumImage() {};
	public AlbumImage(JSONObject jsonObject) throws Exception {
		mId = jsonObject.optString("id","");
		
	}
	
	public String getId() {
		return mId;
	}
	
}
