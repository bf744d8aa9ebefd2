/*
 * A FrameLayout subclass that adds no behaviour; both shorter constructors chain to the
 * three-argument one with null attributes and style zero.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PicFrameView extends FrameLayout{

	public PicFrameView(Context context) {
		this(context,null);
	}
	
	public PicFrameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PicFrameView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
