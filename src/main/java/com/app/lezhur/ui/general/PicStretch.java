/*
 * Four picture stretch modes; PicSelectionView uses SCALE_CROP for thumbnails.
 */
package com.app.lezhur.ui.general;

/**
 * 图片伸缩模式...
 *
 */
public enum PicStretch {

	CENTER,SCALE_CROP,SCALE_INSIDE,SCALE_FILL
	
}
