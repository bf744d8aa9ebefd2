/*
 * Parses a user profile from JSON into counts, identity, verification state, price, location,
 * portrait and constellation, exposed through getters. Most fields use optString or optInt without
 * fallbacks, so absent keys give empty strings or 0 rather than exceptions. The constructor
 * derives several values: flags from 0/1 integers, a whole-unit average price, a portrait that is
 * never null and a constellation label that is empty when unknown. The same type is nested in
 * posts, reviews, services, orders and home data.
 */
package com.app.lezhur.domain;

import com.app.lezhur.ui.utils.ConstellationUtils;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class Dresser {

	private String mUid;
	private String mPhoneNum;
	private String mDetail;
	private String mNiceName;
	private String mRealName;
	private String mAuthenticId;
	private String mAuthenticCityId;
	private String mBirthday;
	public int mCityId;
	private String mPhone;
	private String mGender;
	private String mPhrase;
	private String mAdress;
	private boolean mAuthenticating;
	private boolean mIsWorker;
    private String mAvgPrice;
	private int mOrderNum;
	private int mBlogNum;
	private int mLikedNum;
	private int mGuanzhuNum;
	private int mCommentNum;
	private int mStarNum;
	private int mFensiNum;
	private int mXiezhenNum;
    private double mLocation_Lng;
    private double mLocation_Lat;

	private String mXingZuo;
	private CustomPic mCustomPic;

	public Dresser(JSONObject jsonObject) throws Exception {
		mUid = jsonObject.optString("id");
		mBirthday = jsonObject.optString("birthday");
		mPhone = jsonObject.optString("phone");
		mDetail = jsonObject.optString("detail");
		mGender = jsonObject.optString("gender");
		mCityId=jsonObject.optInt("city_id");
		mNiceName = jsonObject.optString("nick_name");
		mPhrase = jsonObject.optString("phrase");
		mRealName=jsonObject.optString("real_name");
		mAdress = jsonObject.optString("adress");
		mBlogNum = jsonObject.optInt("count_blog");
		mFensiNum = jsonObject.optInt("count_fensi");
		mLikedNum = jsonObject.optInt("count_like_fuwu");
		mGuanzhuNum = jsonObject.optInt("count_guanzhu");
		mOrderNum = jsonObject.optInt("count_order");
		mStarNum = jsonObject.optInt("avg_rating");
		mAuthenticId = jsonObject.optString("renzheng_id");
		mAuthenticCityId = jsonObject.optString("renzheng_city_id");
		// Only the exact value 1 counts as true; 0, 2 or a missing key give false, and is_worker
		// follows the same rule.
		mAuthenticating = jsonObject.optInt("renzhenging", 0) == 1;
		mIsWorker = jsonObject.optInt("is_worker", 0) == 1;
        // The cast binds before the division, so the double is truncated to int and then
        // integer-divided by 100: 12345 gives "123", and 99 gives "0".
        mAvgPrice = Integer.toString((int) jsonObject.optDouble("avg_price", 0) / 100);
		mCommentNum = jsonObject.optInt("count_ordercomment");
		// The values pass through float before being stored as double, so the coordinates hold
		// float precision.
		mLocation_Lng =(float) jsonObject.optDouble("lng", 0);
		mLocation_Lat = (float) jsonObject.optDouble("lat", 0);

        // A missing portrait is replaced by a picture with empty URIs, so getCustomPic does not
        // return null after construction.
        if (jsonObject.has("portrait")) {
			mCustomPic = new CustomPic(jsonObject.getJSONObject("portrait"));
		} else {
			mCustomPic = new CustomPic("", "", "");
		}
		
		// A constellation reported as Unknow is stored as an empty string, so getStar shows
		// nothing for it.
		ConstellationUtils.Constellation constellation = ConstellationUtils.getConstellation(jsonObject.optString("xingzuo"));
		mXingZuo = constellation == ConstellationUtils.Constellation.Unknow ? "" : constellation.toString();
	}

	public String getUid(){
		return mUid;
	}
	
	/**
	 * Always false; no VIP data is read from the JSON.
	 */
	public boolean isVip(){
	    return false;
	}
	
	public int getBlogNum() {
		return mBlogNum;
	}

	public int getOrderNum() {
		return mOrderNum;
	}

	public int getCommentNum() {
		return mCommentNum;
	}

	public String getStar() {
		return mXingZuo;
	}

	public String getDescription() {
		return mDetail;
	}

	public String getNiceName() {
		return mNiceName;
	}

	public String getPhrase() {
		return mPhrase;
	}

    public String getAvgPrice() {
		return mAvgPrice;
	}

	public int getServiceLevel() {
		return mStarNum;
	}

	public CustomPic getCustomPic() {
		return mCustomPic;
	}

    /**
     * Builds a new LatLng on each call, latitude first; a profile without coordinates yields (0,
     * 0).
     */
    public LatLng getLatLng() {
        return new LatLng(mLocation_Lat, mLocation_Lng);
    }

	public int getFenSiCount() {
		return mFensiNum;
	}

	public int getGuanZhuCount() {
		return mGuanzhuNum;
	}

	public int getLikedCount() {
		return mLikedNum;
	}

	public boolean isWorker() {
		return mIsWorker;
	}

	/**
	 * True for workers as well as for users with a pending verification, so a worker reports true
	 * even when renzhenging is 0.
	 */
	public boolean isAuthenticating() {
		return isWorker() || mAuthenticating;
	}

	public String getAuthenticId() {
		return mAuthenticId;
	}

    public String getGender() {
        return mGender;
    }

	public String getAuthenticCityId() {
		return mAuthenticCityId;
	}
}
