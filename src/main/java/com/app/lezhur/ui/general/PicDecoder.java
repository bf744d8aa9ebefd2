/*
 * Declares decoding a picture, given local and remote URIs, into a Bitmap.
 */
package com.app.lezhur.ui.general;

import android.graphics.Bitmap;

public interface PicDecoder {

	public Bitmap decodePic(String localUri, Bitmap.Config config,String remoteUri);
}
