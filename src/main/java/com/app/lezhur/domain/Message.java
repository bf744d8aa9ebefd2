/*
 * Parses a notification from JSON: title, text, read flag, time, picture and an optional target
 * whose kind is named by target_type.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class Message {

    private String mText;
    private String mTitle;
    private boolean mIsRead;
    private String mTargetType;
    private long mTime;
    private Object mTarget;
    private CustomPic mPic;

    public Message(JSONObject jsonObject) throws Exception {
        mText = jsonObject.optString("text", "");
        mTitle = jsonObject.optString("title", "");
        mIsRead = jsonObject.optInt("read", 0) == 1;
        // "img" is required; a message without it makes the constructor throw.
        mPic = new CustomPic(jsonObject.getJSONObject("img"));

        mTargetType = jsonObject.optString("target_type", "");

        // Only the order type is parsed, case-insensitively, into an Order; any other type leaves
        // getTarget returning null, so callers should check getTargetType before casting.
        if (mTargetType.equalsIgnoreCase("order")) {
            mTarget = new Order(jsonObject.getJSONObject("target_order"));
        }

        mTime = jsonObject.optLong("z_t", 0);
    }

    public long getTime() {
        return mTime;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public String getTargetType() {
        return mTargetType;
    }

    public Object getTarget() {
        return mTarget;
    }

    public CustomPic getPic() {
        return mPic;
    }

}
