/*
 * Adds the user's chat token, defaulting to an empty string when absent, to the Dresser profile
 * parsed from JSON; Account prefers it over its own cache.
 */
package com.app.lezhur.account;

import com.app.lezhur.domain.Dresser;

import org.json.JSONObject;

public class AccountDetail extends Dresser {

	private String mRongCloudToken = "";

	public AccountDetail(JSONObject obj) throws Exception {
		super(obj);

		mRongCloudToken = obj.optString("rongcloud_token", "");
	}

	public String getRongCloudToken() {
		return mRongCloudToken;
	}
}
