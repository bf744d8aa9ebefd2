/*
 * Parses a verification record from a server JSON object into public fields: identity, contact and
 * payout accounts, a map coordinate and four remote pictures. Missing scalar keys fall back to
 * empty strings or zero. The three boolean flags are not touched by the constructor, so they stay
 * false until a caller assigns them.
 */
package com.app.lezhur.domain;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class AuthenticatedInfo {

	public String mId;
	public String mGender;
	public long mBirthday;
	public String mCityId;
	public String mAddress;
	public String mRealName;
	public String mCardNumber;
	public String mBankAccount;
	public String mAliAccount;
	public LatLng mLatLng;
	public RemotePic mCardOne;
	public RemotePic mCardTwo;
	public RemotePic mZsOne;
	public RemotePic mZsTwo;
	public boolean mCanSave;
	public boolean mApply;
	public boolean mCanApply;

	public AuthenticatedInfo(JSONObject json) throws Exception {
		mId = json.optString("id", "");
		mGender = json.optString("gender", "");
		mBirthday = json.optLong("birthday", 0);
		mCityId = json.optString("city_id", "");
		mAddress = json.optString("address", "");
		mRealName = json.optString("real_name", "");
		mCardNumber = json.optString("sfz_number", "");
		mBankAccount = json.optString("bank_account", "");
		mAliAccount = json.optString("alipay_account", "");
		// A missing lat or lng gives 0, so a record without coordinates maps to LatLng(0, 0).
		mLatLng = new LatLng(json.optDouble("lat", 0), json.optDouble("lng", 0));
		// When an image key is missing, an empty JSONObject is passed instead, so every picture
		// field gets an object; a present key whose value is not an object makes getJSONObject
		// throw.
		mCardOne = new RemotePic(json.has("sfz_img0") ? json.getJSONObject("sfz_img0") : new JSONObject());
		mCardTwo = new RemotePic(json.has("sfz_img1") ? json.getJSONObject("sfz_img1") : new JSONObject());
		mZsOne = new RemotePic(json.has("zs_img0") ? json.getJSONObject("zs_img0") : new JSONObject());
		mZsTwo = new RemotePic(json.has("zs_img1") ? json.getJSONObject("zs_img1") : new JSONObject());
	}
}
