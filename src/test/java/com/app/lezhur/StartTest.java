package com.app.lezhur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lezhur.ui.blog.BlogListView;
import com.app.lezhur.ui.general.PagesTabBar;
import com.app.lezhur.ui.surfing.SurfingController;
import com.app.lezhur.ui.surfing.SurfingFeature;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.server.StubServer;

/**
 * The start, as the app's host runs it: the app from the manifest, LeZhurActivity launched, the
 * splash, then the home scene, whose screen is written to target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static StubServer sServer;

    /** Runs before the app is made, so its background init reads the stand-in server's URI. */
    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StubServer(0).start();
        System.setProperty("lezhur.base_uri", sServer.getBaseUri());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Launches the activity and runs it past the splash. */
    static LeZhurActivity startHome() throws Exception {
        final LeZhurActivity activity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
        MainLooper.idleUntil("the splash", () -> activity.getContentController().isActive());
        MainLooper.advance(1500);
        MainLooper.idleUntil("the home scene", () -> home(activity) != null && home(activity).isActive());
        return activity;
    }

    static SurfingController home(LeZhurActivity activity) {
        return (SurfingController) activity.queryFeature(SurfingFeature.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startsOnTheSplashThenTheHomeScene() throws Exception {
        final LeZhurActivity activity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
        final ViewGroup frame = (ViewGroup) activity.getContentController().getContentView();
        MainLooper.idleUntil("the splash", () -> activity.getContentController().isActive());
        TextView splash = (TextView) frame.getChildAt(0);
        assertEquals("乐猪美妆", splash.getText().toString());
        assertTrue(splash.isShown());
        assertNull(home(activity));

        MainLooper.advance(1500);
        MainLooper.idleUntil("the home scene", () -> home(activity) != null && home(activity).isActive());
        assertEquals(1, frame.getChildCount());
        assertTrue(home(activity).isSurfingBarShowing());
        assertTrue(find(frame, PagesTabBar.class) != null);
        MainLooper.idleUntil("the posts", () -> find(frame, BlogListView.class).getAdapter().getItemCount() > 0);

        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started LeZhurApp against " + sServer.getBaseUri() + ": splash \""
                + splash.getText() + "\" shown, then the home scene with its surfing bar and "
                + find(frame, BlogListView.class).getAdapter().getItemCount() + " posts; screen written to "
                + png.getAbsolutePath());
    }
}
