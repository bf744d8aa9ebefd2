/*
 * Parses a coupon from JSON, converting amounts from hundredths into units and deriving usability
 * from the "used" flag.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class Coupon {
	
	private String mId;
	private String mTitle;
	private float mPrice;
	private float mBeginPrice;
	private long mEndTime;
	private long mBeginTime;
	private boolean mCanUse;
	
	public Coupon(JSONObject jsonObject) throws Exception {
		mId = jsonObject.optString("id", "");
		mTitle = jsonObject.optString("title", "");
		// Any "used" value other than 0 marks the coupon unusable; a missing key counts as usable.
		mCanUse = jsonObject.optInt("used", 0) == 0;
		// Divides by 100: a price of 1500 becomes 15.0, and beginprice is converted the same way.
		mPrice = (float) jsonObject.optDouble("price", 0) / 100;
		mBeginPrice = (float) jsonObject.optDouble("beginprice", 0) / 100;
		mEndTime = jsonObject.optLong("enddate", 0);
		mBeginTime = jsonObject.optLong("begindate", 0);
	}

	public String getId(){return mId;}
	public float getPrice(){return mPrice;}
	public float getBeginPrice(){return mBeginPrice;}
	public long getEndTime(){return mEndTime;}

    public boolean canUse() {
		return mCanUse;
	}
	
}
