/*
 * Parses a review from JSON: text, tags, time, two integer ratings, the author and numbered
 * pictures. The author comes from "sender" when present, otherwise from "customer".
 */
package com.app.lezhur.domain;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Comment {

	private String mId;
	private String mText;
	private String mTags; // 标签
	private long mTime;
	private Dresser mSender;
	private List<CustomPic> mCustomPics;
	private String mDresserID;
	private int mJiShuRating;
	private int mTaiDuRating;

	public Comment(JSONObject jsonObject) throws Exception {
		mId = jsonObject.optString("id", "");
		mText = jsonObject.optString("text", "");
		mTags = jsonObject.optString("tags", "");
		mTime = jsonObject.optLong("z_t", 0);
		mDresserID = jsonObject.optString("seller_id");
		mJiShuRating = jsonObject.optInt("rating_jishu", 0);
		mTaiDuRating = jsonObject.optInt("rating_taidu", 0);
		// If neither key exists, getJSONObject("customer") throws, so one of the two must be
		// present.
		if (jsonObject.has("sender")) {
			mSender = new Dresser(jsonObject.getJSONObject("sender"));
		} else {
			mSender = new Dresser(jsonObject.getJSONObject("customer"));
		}

		String head = "img";
		mCustomPics = new LinkedList<CustomPic>();
		// Reads img0, img1, … in order and stops at the first missing key; an object without img0
		// yields an empty list.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			if (jsonObject.has(head + i)) {
				mCustomPics.add(new CustomPic(jsonObject.getJSONObject(head + i)));
			} else {
				break;
			}
		}
	}

	public String getText() {
		return mText;
	}

	public long getTime() {
		return mTime;
	}
	
	public Dresser getSender() {
		return mSender;
	}

	public List<CustomPic> getPic() {
		return mCustomPics;
	}

}
