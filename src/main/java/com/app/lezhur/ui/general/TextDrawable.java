/*
 * Draws a filled rectangle over its bounds and one line of text placed inside them by
 * Gravity.apply. Every setter changes a Paint or a field and then calls invalidateSelf so the
 * owning view redraws. setAlpha and setColorFilter act on both paints.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * A background colour with one line of text placed by gravity. The text size is in pixels.
 */
public class TextDrawable extends Drawable {

    private final Paint mBgPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private int mGravity = Gravity.CENTER;

    public TextDrawable(final Context context) {
        // The background starts transparent and the text starts black, so a new instance shows
        // only text.
        mBgPaint.setColor(Color.TRANSPARENT);
        mTextPaint.setColor(Color.BLACK);
    }

    public void setText(final String text) {
        // Null becomes an empty string so measureText and drawText always get a string.
        mText = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextSize(final float size) {
        mTextPaint.setTextSize(size);
        invalidateSelf();
    }

    public void setGravity(final int gravity) {
        mGravity = gravity;
        invalidateSelf();
    }

    public void setBgColor(final int color) {
        mBgPaint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(final int color) {
        mTextPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        Rect textRect = new Rect();
        // Gravity.apply places a box as wide as the text and as tall as descent minus ascent.
        // Example: ascent -20 and descent 5 give a box 25 high; centred in bounds 100 high, its
        // top is (100-25)/2 = 37.
        Gravity.apply(mGravity, Math.round(mTextPaint.measureText(mText)),
                Math.round(fm.descent - fm.ascent), bounds, textRect);
        // drawText takes a baseline, so the box top is moved down by the negative ascent. In the
        // example above the baseline is 37 + 20 = 57.
        canvas.drawText(mText, textRect.left, textRect.top - fm.ascent, mTextPaint);
    }

    @Override
    public void setAlpha(final int alpha) {
        mBgPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the background may be transparent or partly so, and
        // anti-aliased text has partly covered pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
