/*
 * Parses a personal home summary: eight counters that default to 0 when missing, plus the user's
 * profile as a Dresser. Getters expose the counts, and getPersonal returns the profile.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class HomeMineBean {
	
	private int mBlogNum;
	private int mFenSiNum;
	private int mOrderNum;
	private int mCouponNum;
	private int mLikeNum;
	private int mGuanZhuNum;
	private int mMzServiceNum;
	private int mUnReadMsgNum; // 未读消息数目
	private Dresser mDresser;
	
	public HomeMineBean(JSONObject jsonObject) throws Exception {
		mBlogNum = jsonObject.optInt("count_blog", 0);
		mFenSiNum = jsonObject.optInt("count_fensi", 0);
		mOrderNum = jsonObject.optInt("count_order", 0);
		mCouponNum = jsonObject.optInt("count_coupon", 0);
		mLikeNum = jsonObject.optInt("count_like_fuwu", 0);
		mGuanZhuNum = jsonObject.optInt("count_guanzhu", 0);
		mMzServiceNum = jsonObject.optInt("count_fuwu", 0);
		mUnReadMsgNum = jsonObject.optInt("count_unread_message", 0);
		
		// Unlike the counters, the "user" object is required: getJSONObject throws when it is
		// absent, failing the whole parse.
		mDresser = new Dresser(jsonObject.getJSONObject("user"));
	}
	
	public int getLikeNum() {
		return mLikeNum;
	}
	
	public int getBlogNum() {
		return mBlogNum;
	}
	
	public int getOrderNum() {
		return mOrderNum;
	}
	
	public int getFenSiNum() {
		return mFenSiNum;
	}
	
	public int getCouponNum() {
		return mCouponNum;
	}
	
	public int getGuanZhuNum() {
		return mGuanZhuNum;
	}
	
	public int getMzServiceNum() {
		return mMzServiceNum;
	}
	
	public int getUnReadMsgNum() {
		return mUnReadMsgNum;
	}
	
	public Dresser getPersonal() {
		return mDresser;
	}
}
