/*
 * Models a blog post parsed from JSON: text, like and comment counts, a like flag, the author as a
 * Dresser and a list of pictures. Pictures are read from numbered keys until the first gap. The
 * like flag can be changed locally after parsing.
 */
package com.app.lezhur.domain;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Blog {

	private String mId;
	private String mDes;
	private String mUid;
	private List<CustomPic> mCustomPics = new LinkedList<CustomPic>();
	private Dresser mDresser;
	private int mCommentNum;
	private int mLikeNum;
	public long mTime;
	
	private boolean mIsLiked;

	public Blog(JSONObject json) throws Exception {
		mId = json.optString("id");
		mDes = json.optString("text");
		mUid = json.optString("user_id");
		
		mLikeNum = json.optInt("count_like", 0);
		mCommentNum = json.optInt("count_comment", 0);
		mTime = json.optLong("z_t", 0);
		mIsLiked = json.optBoolean("like_byme", false);
		
		// getJSONObject throws when "user" is missing, so a post without an author fails the whole
		// constructor.
		mDresser = new Dresser(json.getJSONObject("user"));
		
		// pictures come as consecutive keys img0, img1, ...
		String head = "img";
		mCustomPics = new LinkedList<CustomPic>();
		// Stops at the first missing index: with img0, img1 and img3 present, only two pictures
		// are kept.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			if (json.has(head + i)) {
				mCustomPics.add(new CustomPic(json.getJSONObject(head + i)));
			}else {
				break;
			}
		}
	}
	
	public String getId(){
		return mId;
	}
	
	public Dresser getDresser(){
		return mDresser;
	}
	
	public boolean isLiked(){
		return mIsLiked;
	}
	
	public int getLikeNum(){
		return mLikeNum;
	}
	
	public int getCommentNum(){
		return mCommentNum;
	}
	
	public long getTime(){
		return mTime;
	}
	
	public String getDescription(){
		return mDes;
	}
	
	public List<CustomPic> getCustomPic(){
		return mCustomPics;
	}
	
	/**
	 * Returns null for an out-of-range index instead of throwing, e.g. position 2 on a two-picture
	 * list.
	 */
	public CustomPic getCustomPic(int position){
		if(position>=0 && position<mCustomPics.size()){
			return mCustomPics.get(position);
		}else{
			return null;
		}
	}
	
	/**
	 * Only updates the local flag; the like count is left as parsed.
	 */
	public void changeLikeStatus(boolean isLiked){
		mIsLiked = isLiked;
	}

}
