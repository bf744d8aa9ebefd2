/*
 * Builds a cover-flow strip of cropped picture views from a list of CustomPic items and draws a
 * row of page dots over it. The constructor adds one PicView for each item with a non-empty URL
 * and counts them in mCount; a null or empty list leaves the view invisible with no items. draw()
 * places one dot for each added picture at the right side and highlights the dot of the showing
 * item.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.app.lezhur.domain.CustomPic;
import com.app.ui.utils.UiUtils;

import java.util.List;

public class PicCoverFlowView extends CoverFlowView {

    /**
     * Number of pictures actually added; items with an empty URL are skipped, so it can be lower
     * than the list size.
     */
    private int mCount = 0;
    private Paint mPaint = new Paint();

    public PicCoverFlowView(final Context context, final List<CustomPic> pics) {
        super(context);
        setWillNotDraw(false);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mCount = 0;
        if (null == pics || pics.size() == 0) {
            setVisibility(INVISIBLE);
            return;
        }

        for (int i = 0; i < pics.size(); ++i) {
            String url = pics.get(i).getUriL();
            if (!TextUtils.isEmpty(url)) {
                PicView pv = new PicView(getContext());
                pv.setPicStretch(PicStretch.SCALE_CROP);
                pv.setPicUri(url);
                addItemView(pv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                ++mCount;
            }
        }

        setVisibility(VISIBLE);
    }

    @Override
    protected int getDefaultPicWidth() {
        return UiUtils.getScreenWidth(getContext());
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        // Dots are 2r wide with gaps of r. Example: r = 10px and 3 dots give usedWidth 60 + 20 =
        // 80, and left = width - 80 + scrollX - 20.
        int count = mCount;
        int radiusPixels = UiUtils.dip2px(getContext(), 5);
        int paddingPixels = radiusPixels;
        int usedWidth = 2 * radiusPixels * count + (count - 1) * paddingPixels;
        // Adding getScrollX keeps the dots fixed on screen while the content scrolls; the extra 2r
        // is the right margin.
        int left = getWidth() - usedWidth + getScrollX() - radiusPixels * 2;
        // Dots sit at 63% of the height, shifted by the parent's vertical scroll.
        int top =
                Math.round(getHeight() * 0.63f) + ((View) getParent()).getScrollY();
        int curShowingIndex = getCurShowingIndex();
        for (int i = 0; i < count; ++i) {
            // The showing item's dot is fully opaque; the others are drawn at half alpha in the
            // same colour.
            mPaint.setColor(Color.argb(curShowingIndex == i ? 255 : 128, 0xfe, 0x64, 0x97));
            canvas.drawCircle(
                    left + (i) * (radiusPixels * 2 + paddingPixels) + radiusPixels,
                    top, radiusPixels, mPaint);
        }
    }
}
