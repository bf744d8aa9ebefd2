/*
 * Provides a reusable title bar that inflates a fixed layout holding a back button, left and
 * centre titles, left and right button rows and a bottom divider line. The constructor wires the
 * back button so that an optional OnBackListener can handle the press first, and otherwise the
 * app's top activity receives it. Callers then set titles, add buttons and restyle the divider
 * through setters. onMeasure runs a second measure pass so that the centre title is capped to a
 * width that keeps it centred between the two button groups.
 */
package com.app.lezhur.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ilezhur.R;
import com.app.lezhur.LeZhurApp;
import com.app.ui.utils.UiUtils;

public class HeaderView extends FrameLayout {

    /**
     * Root of the inflated layout; setHeight resizes it together with this frame.
     */
    private final View mRootView;
    private final TextView mBackView;
    private final TextView mCenterTitleView;
    private final TextView mLeftTitleView;
    private final LinearLayout mLeftButtonsView;
    private final LinearLayout mRightButtonsView;
    private final View mBottomLine;

    /**
     * Optional hook that can take over the back press; when null the top activity handles it.
     */
    private OnBackListener mOnBackListener = null;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.general__header_view, this);

        mRootView = findViewById(R.id.general__header_view__root);
        mBackView = (TextView) findViewById(R.id.general__header_view__back);
        mLeftButtonsView = (LinearLayout) findViewById(R.id.general__header_view__left_buttons);
        mRightButtonsView = (LinearLayout) findViewById(R.id.general__header_view__right_buttons);
        mLeftTitleView = (TextView) findViewById(R.id.general__header_view__left_title);
        mCenterTitleView = (TextView) findViewById(R.id.general__header_view__center_title);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that returns true takes over the press; a missing listener or one
                // returning false lets it fall through to the top activity.
                if (mOnBackListener == null || !mOnBackListener.onBack()) {
                    final Activity activity = LeZhurApp.get().getTopActivity();
                    // The press is skipped when there is no top activity or it is already
                    // finishing.
                    if (null != activity && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        // Reads only android:background from the XML attributes, so that the white default below
        // applies just when the layout gives none.
        TypedArray attrArray =
                context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background});
        if (!attrArray.hasValue(0)) {
            setBackgroundColor(Color.WHITE);
        }
        // TypedArray instances are pooled and must be recycled once read.
        attrArray.recycle();

        mBottomLine = findViewById(R.id.general__header_view__bottom_line);
    }

    /**
     * Sets the height of this header and, for a non-negative pixel height, of the inflated root as
     * well.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);

        // Negative sizes such as MATCH_PARENT or WRAP_CONTENT go only to the header itself, and
        // the root keeps its own height.
        if (height >= 0) {
            params = mRootView.getLayoutParams();
            params.height = height;
            mRootView.setLayoutParams(params);
        }
    }

    public boolean getHasBackButton() {
        return mBackView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or hides the back button and moves the panel's left padding to suit.
     */
    public void setHasBackButton(boolean value) {
        mBackView.setVisibility(value ? View.VISIBLE : View.GONE);

        // Without a back button the panel gets a 15dp left inset so that the content does not
        // touch the edge; with one, the button itself gives the spacing.
        final int paddingLeftInPixels =
                value ? 0 : UiUtils.dip2px(getContext(), 15);
        // The top, right and bottom padding are taken from this header, not from the panel.
        findViewById(R.id.general__header_view__panel).setPadding(paddingLeftInPixels, getPaddingTop(),
                getPaddingRight(), getPaddingBottom());
    }

    public void setBackButtonImage(int resId) {
        mBackView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(resId), null, null, null);
    }

    public void setOnBackListener(OnBackListener listener) {
        mOnBackListener = listener;
    }

    public void setLeftTitle(int resId) {
        mLeftTitleView.setText(resId);
    }

    public void setLeftTitle(String title) {
        mLeftTitleView.setText(title);
    }

    public void setCenterTitle(int resId) {
        mCenterTitleView.setText(resId);
    }

    public void setCenterTitle(String title) {
        mCenterTitleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        mLeftTitleView.setTextColor(color);
        mCenterTitleView.setTextColor(color);
    }

    /**
     * Only the left title gets the new size; the centre title keeps its own.
     */
    public void setTitleTextSize(float sizePixels) {
        mLeftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels);
    }

    public void addLeftButtonView(View button) {
        mLeftButtonsView.addView(button, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView addLeftButtonView(String title) {
        TextView button = genButtonView(getContext(), title);
        mLeftButtonsView.addView(button, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        return button;
    }

    /**
     * Inserts at index 0, so each newly added right button appears before the ones already
     * present; left buttons are appended instead.
     */
    public void addRightButtonView(View button) {
        mRightButtonsView.addView(button, 0, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView addRightButtonView(Drawable button) {
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(button);
        view.setScaleType(ImageView.ScaleType.CENTER);
        mRightButtonsView.addView(view, 0, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        return view;
    }

    public TextView addRightButtonView(String title) {
        TextView button = genButtonView(getContext(), title);
        mRightButtonsView.addView(button, 0, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void clearRightButtonView() {
        mRightButtonsView.removeAllViews();
    }

    /**
     * Setting a colour also makes the divider visible.
     */
    public void setBottomLineColor(int color) {
        mBottomLine.setVisibility(VISIBLE);
        mBottomLine.setBackgroundColor(color);
    }

    /**
     * Setting a height also makes the divider visible; the value is in pixels.
     */
    public void setBottomLineHeight(int height) {
        mBottomLine.setVisibility(VISIBLE);
        ViewGroup.LayoutParams params = mBottomLine.getLayoutParams();
        params.height = height;
        mBottomLine.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int backButtonWidth =
                mBackView.getVisibility() == View.GONE ? 0 : mBackView.getMeasuredWidth();

        // The left side counts the back button only when it is not GONE, plus the left button row.
        int leftMargin, rightMargin;
        leftMargin = backButtonWidth + mLeftButtonsView.getMeasuredWidth();
        rightMargin = mRightButtonsView.getMeasuredWidth();

        // Reserving the wider side on both sides keeps the title centred. Example: width 1080,
        // back 120 + left 0, right 200 gives 1080 - 2*200 = 680.
        int maxTitleWidth = getMeasuredWidth() - Math.max(leftMargin, rightMargin) * 2;
        mCenterTitleView.setMaxWidth(maxTitleWidth);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds a centred 14dp text button. With density 2, the 20dp padding is 40px, giving left 40,
     * top and bottom 13, and right 20.
     */
    private TextView genButtonView(Context c, String title) {
        TextView button = new TextView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(getResources().getColor(R.color.general__shared__fe6497));
        button.setText(title);
        button.setGravity(Gravity.CENTER);

        int padding = UiUtils.dip2px(getContext(), 20);
        button.setPadding(padding, padding / 3, padding / 2, padding / 3);

        return button;
    }

    /**
     * Returns true when the back press was handled and the default behaviour should be skipped.
     */
    public static interface OnBackListener {
        public boolean onBack();
    }
}
