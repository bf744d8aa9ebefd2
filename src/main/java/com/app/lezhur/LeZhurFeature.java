/*
 * Feature contract that the root controller registers globally. On top of the frame feature it
 * extends, it covers screen timeout and brightness, keyboard brightness, night mode, the header
 * background, going home, system-bar visibility and short prompts.
 */
package com.app.lezhur;

import android.graphics.drawable.Drawable;

import com.app.core.app.BrightnessMode;
import com.app.lezhur.ui.core.TopFrameFeatrue;

public interface LeZhurFeature extends TopFrameFeatrue {
    public static final int SCREEN_TIMEOUT_SYSTEM = 0;

    /**
     * Integer.MAX_VALUE, the largest int, while SCREEN_TIMEOUT_SYSTEM is 0.
     */
    public static final int SCREEN_TIMEOUT_NONE = Integer.MAX_VALUE;

    int getScreenTimeout();

    void setScreenTimeout(int timeout);

    BrightnessMode getScreenBrightnessMode();

    void setScreenBrightnessMode(BrightnessMode mode);

    /**
     * LeZhurController returns two values here, the minimum first and the maximum second.
     */
    float[] getScreenBrightnessRange();

    float getScreenBrightness();

    void setScreenBrightness(float brightness);

    BrightnessMode getKeyboardBrightnessMode();

    void setKeyboardBrightnessMode(BrightnessMode mode);

    float getKeyboardBrightness();

    void setKeyboardBrightness(float brightness);

    void setNightMode(boolean nmIsNightModeOn);

    Drawable getHeaderBackground();

    void goHome(Runnable onFinish);

    void showSystemBar();

    void hideSystemBar();

    void prompt(String msg);

}
