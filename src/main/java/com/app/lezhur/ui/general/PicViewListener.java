/*
 * Callback through which a PicView reports that its picture failed.
 */
package com.app.lezhur.ui.general;

public interface PicViewListener {

	public void onPicError(PicView picView);
}
