/*
 * setPicUri records the requested URI, clears the image and queues a load on a static two-worker
 * pool that every PicView shares. loadPic opens a file stream or an HTTP connection and decodes it
 * on that worker. The result goes back through MainThread.run and is set only if it still matches
 * the latest request.
 */
package com.app.lezhur.ui.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.ui.sys.MainThread;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

/**
 * Shows the picture at an http(s) or file: URI, fetched and decoded off the main thread.
 */
public class PicView extends ImageView {

    // Two loaders at a time; a ForkJoinPool's workers are daemons, so they don't outlive the app.
    private static final ExecutorService mLoader = new ForkJoinPool(2);

    /**
     * The URI most recently passed to setPicUri. Finished loads compare against it to decide
     * whether their bitmap still applies.
     */
    private String mPicUri = null;

    public PicView(final Context context) {
        super(context);
    }

    public void setPicStretch(final PicStretch stretch) {
        switch (stretch) {
        case CENTER:
            setScaleType(ScaleType.CENTER);
            break;
        case SCALE_CROP:
            setScaleType(ScaleType.CENTER_CROP);
            break;
        case SCALE_INSIDE:
            setScaleType(ScaleType.FIT_CENTER);
            break;
        // Any other PicStretch value stretches the picture to fill the view exactly.
        default:
            setScaleType(ScaleType.FIT_XY);
            break;
        }
    }

    /**
     * The old picture goes at once; the new one shows when loaded, unless another URI was set
     * meanwhile. Setting the same URI again keeps what is there.
     */
    public void setPicUri(final String uri) {
        // TextUtils.equals treats two nulls as equal, so clearing an already empty view does no
        // work.
        if (TextUtils.equals(uri, mPicUri)) {
            return;
        }
        mPicUri = uri;
        setImageDrawable(null);
        // A null or empty URI only clears the view; no load is queued.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        mLoader.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on a pool worker and gives null when reading or decoding fails.
                final Bitmap bitmap = loadPic(uri);
                MainThread.run(new Runnable() {

                    @Override
                    public void run() {
                        // The uri captured for this load is checked against the current field.
                        // Example: set A, then B; A's bitmap arrives later, A does not equal B,
                        // and it is dropped while B's load goes on.
                        if (bitmap != null && uri.equals(mPicUri)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadPic(final String uri) {
        InputStream in = null;
        try {
            // A file: URI is turned into a filesystem path. Anything else is opened as a URL.
            if (uri.startsWith("file:")) {
                in = new FileInputStream(Uri.parse(uri).getPath());
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                // With only two workers, these 15-second limits keep a stalled server from holding
                // a loader indefinitely.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                in = conn.getInputStream();
            }
            // BitmapFactory returns null when the stream is not a decodable image, and that null
            // reaches the callback, which then leaves the view empty.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
