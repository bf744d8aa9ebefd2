/*
 * Runs the uploads as a chain: each success adds the picture to mRemotePics and calls startUpload
 * again. That call picks the next path by how many pictures are kept, so the count is both the
 * progress and the next index.
 */
package com.app.lezhur.ui.utils;

import android.widget.Toast;

import com.app.core.app.ManagedApp;
import com.app.lezhur.account.Account;
import com.app.lezhur.domain.RemotePic;
import com.app.lezhur.domain.web.LzStore;

import java.util.LinkedList;
import java.util.List;

/**
 * Uploads local pictures one after another. The listener hears once every file is kept, with the
 * server's pictures in the order of the paths; a failed upload stops the run, is shown and is told.
 */
public class UpLoadPicUtils {

	private final List<String> mLocalPaths;
	private final UpLoadPicListener mListener;
	private final List<RemotePic> mRemotePics = new LinkedList<RemotePic>();

	public UpLoadPicUtils(List<String> localPaths, UpLoadPicListener listener) {
		mLocalPaths = localPaths;
		mListener = listener;
	}

	public void startUpload(final Account account) {
		// Also ends an empty list at once, with no upload.
		if (mRemotePics.size() == mLocalPaths.size()) {
			mListener.onUpLoadPicFinished(mRemotePics);
			return;
		}
		LzStore.get().UpLoadImg(account, mLocalPaths.get(mRemotePics.size()), new LzStore.UpLoadImgHandler() {
			@Override
			public void onUpLoadImgOk(RemotePic pic) {
				mRemotePics.add(pic);
				startUpload(account);
			}

			@Override
			public void onUpLoadImgError(String reason) {
				// Kept pictures stay, so a later startUpload goes on from the file that failed.
				Toast.makeText(ManagedApp.get(), reason, Toast.LENGTH_SHORT).show();
				mListener.onUpLoadPicError(reason);
			}
		});
	}

	public interface UpLoadPicListener {
		void onUpLoadPicFinished(List<RemotePic> pics);

		default void onUpLoadPicError(String reason) {
		}
	}
}
