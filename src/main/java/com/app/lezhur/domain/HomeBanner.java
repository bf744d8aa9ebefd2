/*
 * Plain holder for home picture banners and featured profiles; both arrays are null until a caller
 * assigns them.
 */
package com.app.lezhur.domain;

public class HomeBanner {
    public PicBanner[] mBanners;
    public Dresser[] mDressers;
}
