/*
 * Parses a service offer from JSON: type, name, brands, duration, price, selling flag, counts, the
 * provider as a Dresser and a cover picture. Optional nested objects are replaced by empty ones,
 * so the provider and picture are set after construction; setDresser can swap the provider later.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class MzService {
	
	private String mId;
	private String mUid;
	private String mTypeId;
	private String mName;
	private String mBrands;
	private int mCostTime;
	private String mDetail;
	private float mPrice;
	private Dresser mDresser;
	private CustomPic mCustomPic;
	private boolean mSelling;
	private int mOrderCount;
	private int mCommentCount;
	
	public MzService(JSONObject jsonObject) throws Exception {
		mId = jsonObject.optString("id");
		mUid = jsonObject.optString("user_id");
		mTypeId = jsonObject.optString("mztype_id");
		mName = jsonObject.optString("mztype_name");
		mDetail = jsonObject.optString("detail");
		mBrands = jsonObject.optString("brands");
		mCostTime = jsonObject.optInt("time", 0);
		mSelling = jsonObject.optInt("selling", 0) == 1;
		mOrderCount  = jsonObject.optInt("count_order", 0);
		mCommentCount = jsonObject.optInt("count_comment", 0);
		// Price arrives in hundredths: 2990 becomes 29.9.
		mPrice = (float) jsonObject.optDouble("price", 0) / 100;

		// Without "user", the provider is built from an empty object, giving a Dresser with empty
		// strings and zero counts.
		if (jsonObject.has("user")) {
			mDresser = new Dresser(jsonObject.optJSONObject("user"));
		} else {
			mDresser = new Dresser(new JSONObject());
		}
		
		// Any failure on the way to albumimage.img, such as a missing key or wrong type, falls
		// back to a picture with empty URIs instead of failing the parse.
		try {
			mCustomPic = new CustomPic(jsonObject.getJSONObject("albumimage").getJSONObject("img"));
		} catch (Exception e) {
			mCustomPic = new CustomPic(new JSONObject());
		}
	}

	public void setDresser(Dresser dresser){
		mDresser = dresser;
	}
	
	public String getUserId(){
	    return mUid;
	}
	
	public String getId(){
		return mId;
	}
	
	public float getPrice() {
		return mPrice;
	}
	
	public String getName() {
		return mName;
	}
	
	public Dresser getDresser() {
		return mDresser;
	}
	
	public String getBrands() {
		return mBrands;
	}
	
	public int getOrderCount() {
		return mOrderCount;
	}
	
	public int getCommenCount() {
		return mCommentCount;
	}
	
	public String getDetail() {
		return mDetail;
	}
	
	public int getCostTime() {
		return mCostTime;
	}
	
	public String getTypeId() {
		return mTypeId;
	}
	
	public CustomPic getCustomPic() {
		return mCustomPic;
	}
	
	public boolean isSelling() {
		return mSelling;
	}
}
