/*
 * Shows a picture cut to a circle over a grey oval background, with a small "V" label at the
 * bottom-right corner. The constructor builds both children once; setUser only swaps the picture
 * and the label's visibility.
 */
package com.app.lezhur.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.lezhur.ui.general.PicStretch;
import com.app.lezhur.ui.general.PicView;

/**
 * A round portrait, with a V mark for a vip user.
 */
public class MiddleFaceView extends FrameLayout {

    private final PicView mPicView;
    private final TextView mVipView;

    public MiddleFaceView(Context context) {
        this(context, null);
    }

    public MiddleFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#dddddd"));
        mPicView = new PicView(context);
        mPicView.setPicStretch(PicStretch.SCALE_CROP);
        mPicView.setBackground(bg);
        // The oval background alone would leave a picture's square corners visible; this outline
        // plus setClipToOutline cuts the picture to an oval the size of the view. Both calls need
        // API 21 or later.
        mPicView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Read from the view's size at drawing time, so the oval follows whatever size the
                // layout gives.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        mPicView.setClipToOutline(true);
        addView(mPicView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mVipView = new TextView(context);
        mVipView.setText("V");
        mVipView.setTextColor(Color.WHITE);
        mVipView.setBackgroundColor(Color.parseColor("#fe6497"));
        // GONE, not INVISIBLE, so the hidden label takes no room until setUser marks a vip.
        mVipView.setVisibility(GONE);
        // Added after the picture, so it draws on top of it.
        addView(mVipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM));
    }

    public void setUser(String picUri, boolean isVip) {
        // No portrait (empty): the grey disc shows.
        mPicView.setPicUri(picUri);
        mVipView.setVisibility(isVip ? VISIBLE : GONE);
    }
}
