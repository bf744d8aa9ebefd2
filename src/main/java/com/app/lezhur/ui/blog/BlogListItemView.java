/*
 * A reusable row view for a blog list. The constructor builds every child once, and the setters
 * fill them in for each blog, so one instance can be recycled across items. Each setter touches
 * only its own part. setImage hides the whole picture frame, count label included, when there is
 * no picture. The listeners passed to setUser and setLikeAttr replace any earlier one, so a
 * recycled row never keeps a previous blog's click.
 */
package com.app.lezhur.ui.blog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lezhur.ui.account.MiddleFaceView;
import com.app.lezhur.ui.general.PicStretch;
import com.app.lezhur.ui.general.PicView;
import com.app.ui.utils.UiUtils;

/**
 * One blog row: author, text, first picture with the picture count, time, comments and the heart.
 */
public class BlogListItemView extends LinearLayout {

	/**
	 * The containers whose click and visibility the setters change; the views below are the
	 * children each setter fills.
	 */
	private final View mUserView;
	private final MiddleFaceView mFaceView;
	private final TextView mNameView;
	private final TextView mDesView;
	private final View mImageFrame;
	private final PicView mPicView;
	private final TextView mImageCountView;
	private final TextView mTimeView;
	private final TextView mCommentView;
	private final TextView mLikeView;

	public BlogListItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// 10dp in pixels, the common spacing; the picture count label uses half of it on each
		// side.
		int padding = UiUtils.dip2px(context, 10);
		setPadding(padding, padding, padding, padding);

		LinearLayout userView = new LinearLayout(context);
		userView.setGravity(Gravity.CENTER_VERTICAL);
		mFaceView = new MiddleFaceView(context);
		int faceSize = UiUtils.dip2px(context, 36);
		userView.addView(mFaceView, new LayoutParams(faceSize, faceSize));
		mNameView = new TextView(context);
		mNameView.setPadding(padding, 0, 0, 0);
		mNameView.setTextColor(Color.parseColor("#333333"));
		userView.addView(mNameView);
		mUserView = userView;
		addView(userView);

		mDesView = new TextView(context);
		mDesView.setPadding(0, padding, 0, padding);
		mDesView.setTextColor(Color.parseColor("#333333"));
		addView(mDesView);

		FrameLayout imageFrame = new FrameLayout(context);
		mPicView = new PicView(context);
		mPicView.setPicStretch(PicStretch.SCALE_CROP);
		mPicView.setBackgroundColor(Color.parseColor("#eeeeee"));
		imageFrame.addView(mPicView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(context, 200)));
		mImageCountView = new TextView(context);
		mImageCountView.setTextColor(Color.WHITE);
		// Half-transparent black, so the white count text reads on any picture.
		mImageCountView.setBackgroundColor(Color.parseColor("#80000000"));
		mImageCountView.setPadding(padding / 2, 0, padding / 2, 0);
		imageFrame.addView(mImageCountView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM));
		mImageFrame = imageFrame;
		addView(imageFrame);

		LinearLayout bottomView = new LinearLayout(context);
		bottomView.setPadding(0, padding, 0, 0);
		mTimeView = new TextView(context);
		mTimeView.setTextColor(Color.parseColor("#999999"));
		// Width 0 with weight 1 makes the time fill the row, pushing the comment and like labels
		// to the right end.
		bottomView.addView(mTimeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mCommentView = new TextView(context);
		mCommentView.setTextColor(Color.parseColor("#999999"));
		mCommentView.setPadding(0, 0, padding * 2, 0);
		bottomView.addView(mCommentView);
		mLikeView = new TextView(context);
		// Pink while liked (selected), grey otherwise.
		mLikeView.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { Color.parseColor("#fe6497"), Color.parseColor("#999999") }));
		bottomView.addView(mLikeView);
		addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setDescription(String des) {
		mDesView.setText(des);
	}

	public void setImageCount(int count) {
		// A count of 4 shows "4张"; any count is shown as given, including 0 or 1.
		mImageCountView.setText(count + "张");
	}

	public void setImage(String uri) {
		// Only null hides the frame, count label included; any other value, even an empty one,
		// shows it and loads the picture.
		mImageFrame.setVisibility(uri == null ? GONE : VISIBLE);
		if (uri != null) {
			mPicView.setPicUri(uri);
		}
	}

	public void setTime(String time) {
		mTimeView.setText(time);
	}

	public void setCommuntNum(int num) {
		// The count follows the "评论 " prefix, the same wording as on the detail page.
		mCommentView.setText("评论 " + num);
	}

	public void setLikeAttr(boolean liked, int count, OnClickListener listener) {
		// The selected state picks the pink color from the state list set in the constructor.
		mLikeView.setSelected(liked);
		mLikeView.setText("♥ " + count);
		mLikeView.setOnClickListener(listener);
	}

	public void setUser(String name, String picUri, OnClickListener listener) {
		mNameView.setText(name);
		mFaceView.setUser(picUri, false);
		// The listener goes on the whole user row, so the face and the name both respond.
		mUserView.setOnClickListener(listener);
	}
}
