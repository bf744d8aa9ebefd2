/*
 * Lays out picture thumbnails in a grid with an add button at the end. Tapping the button asks the
 * top activity for an image; the result arrives in onImageFind, is appended, and setPicUries
 * rebuilds all children. onMeasure stores column and row counts that onLayout reads, and sizes
 * every child to the add button.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.ilezhur.R;
import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.LeZhurApp;
import com.app.ui.utils.UiUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 缩略图选择视图
 */
public class PicSelectionView extends FrameLayout implements LeZhurActivity.ImageFindListener{

	/**
	 * Live list of picture paths or URLs; getPicUries hands out this same object and setPicUries
	 * replaces it with the caller's list.
	 */
	private List<String> mPicUries=new LinkedList<String>();
	private ImageView mAddMoreView;
	/**
	 * Columns and rows computed in onMeasure and reused in onLayout.
	 */
	private int mRowChildNum;
	private int mRowCount;
	
	public PicSelectionView(Context context) {
		this(context,null);
	}

	public PicSelectionView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public PicSelectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mAddMoreView = new ImageView(context);
		mAddMoreView.setBackgroundResource(R.drawable.general__share__add);
		mAddMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeZhurActivity activity=(LeZhurActivity) LeZhurApp.get().getTopActivity();
				activity.doFindImage(PicSelectionView.this);
			}
		});
		addView(mAddMoreView, new LayoutParams(UiUtils.dip2px(context, 80), UiUtils.dip2px(context, 80)));
	}
	
	public List<String> getPicUries() {
		return mPicUries;
	}
	
	public void setPicUries(List<String> uries){
		// Removing every child also drops the add button, which is re-added at the end so it stays
		// last.
		removeAllViews();
		this.mPicUries=uries;
		for(String each:uries){
			PicView picView=new PicView(getContext());
			TextDrawable drawable=new TextDrawable(getContext());
			drawable.setText("加载中...");
			drawable.setTextSize(30);
			drawable.setGravity(Gravity.CENTER);
			drawable.setBgColor(Color.parseColor("#80ffffff"));
			drawable.setTextColor(Color.parseColor("#80ff0000"));
			picView.setBackground(drawable);
			picView.setPicStretch(PicStretch.SCALE_CROP);
			if(!each.toLowerCase().startsWith("http://") && !each.toLowerCase().startsWith("https://")){
				each=Uri.fromFile(new File(each)).toString();
			}
			picView.setPicUri(each);
			addView(picView, getChildCount(),new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		addView(mAddMoreView, new LayoutParams(UiUtils.dip2px(getContext(), 80), UiUtils.dip2px(getContext(), 80)));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingH=getPaddingLeft()+getPaddingRight();
		int paddingV=getPaddingTop()+getPaddingBottom();
		
		int targetWidth=MeasureSpec.getSize(widthMeasureSpec)-paddingH;
		measureChild(mAddMoreView, widthMeasureSpec, heightMeasureSpec);
		int childMeasureWidth=mAddMoreView.getMeasuredWidth();
		int childMeasureHeight=mAddMoreView.getMeasuredHeight();
		
		// Columns per row are the inner width divided by the button width plus a 10dp gap, at least
		// one. At density 3: 1000 / (240 + 30) = 3.
		mRowChildNum=Math.max(1, targetWidth/(childMeasureWidth+UiUtils.dip2px(getContext(), 10)));
		// Rows round up: 7 children in 3 columns give 2 full rows plus one, so 3 rows.
		mRowCount=getChildCount()/mRowChildNum;
		mRowCount=getChildCount()%mRowChildNum==0?mRowCount:mRowCount+1;
		// Height is rows of cells plus padding plus a 10dp gap between rows, e.g. 3 rows of 240px
		// at density 3 give 720 + 60 + padding.
		int targetHeight=mRowCount*childMeasureHeight+paddingV+(mRowCount-1)*UiUtils.dip2px(getContext(), 10);
		for(int i=0;i < getChildCount();i++){
			getChildAt(i).measure
			(MeasureSpec.makeMeasureSpec(childMeasureWidth, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(childMeasureHeight,MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(targetHeight,MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int totalWidth=getWidth()-getPaddingLeft()-getPaddingRight();
		// Leftover width is shared between the columns, so the first and last columns sit flush
		// with the padding. A single column has no gap to share.
		int xInterval=(totalWidth-mRowChildNum*mAddMoreView.getMeasuredWidth())/Math.max(1, mRowChildNum-1);
		int yInterval=UiUtils.dip2px(getContext(), 10);
		int count=0;
		for(int i=0;i < mRowCount;i++){
			int y=getPaddingTop()+(mAddMoreView.getMeasuredHeight()+yInterval)*i;
			for(int j=0;j < mRowChildNum;j++){
				// Stops once every child is placed, leaving the rest of the last row empty.
				if(count==getChildCount())
					return;
				View child=getChildAt(count);
				// Uses the child's width, which equals the add button's after measure; with 1000px
				// inner width and three 240px cells the gap is 140px, so columns start at 0, 380
				// and 760 past the left padding.
				int x=getPaddingLeft()+(child.getMeasuredWidth()+xInterval)*j;
				child.layout(x, y,x+child.getMeasuredWidth(),y+child.getMeasuredHeight());
				count++;
			}
		}
		
	}

	@Override
	public void onImageFind(String uri) {
		mPicUries.add(mPicUries.size(),uri);
		setPicUries(mPicUries);
	}
	
}
