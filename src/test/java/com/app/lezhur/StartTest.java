/*
 * Launches the app to its splash, checks the splash text and that no home controller exists yet,
 * then waits past the splash. It checks the home scene's surfing bar, its tabs and its loaded
 * posts. It then renders the decor view at 480 by 800 into target/start.png and prints a summary.
 */
package com.app.lezhur;

import static com.app.testing.AppSteps.find;
import static com.app.testing.AppSteps.home;
import static com.app.testing.AppSteps.launchToSplash;
import static com.app.testing.AppSteps.waitPastSplash;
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
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, as the app's host runs it: the app from the manifest, LeZhurActivity launched, the
 * splash, then the home scene, whose screen is written to target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTest {
    @Test
    public void startsOnTheSplashThenTheHomeScene() throws Exception {
        LeZhurActivity activity = launchToSplash();
        // The frame is the content view's first child, and the splash is the frame's first child.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView splash = (TextView) frame.getChildAt(0);
        assertEquals("乐猪美妆", splash.getText().toString());
        assertTrue(splash.isShown());
        assertNull(home(activity));

        waitPastSplash(activity);
        // The splash is gone and the home scene is the frame's only child.
        assertEquals(1, frame.getChildCount());
        assertTrue(home(activity).isSurfingBarShowing());
        assertTrue(find(frame, PagesTabBar.class) != null);
        // Posts arrive from the test server, so the looper runs until the adapter holds any.
        MainLooper.idleUntil("the posts", () -> find(frame, BlogListView.class).getAdapter().getItemCount() > 0);

        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out at the bitmap's size makes the drawing fill it exactly.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "start.png");
        // The directory target is created if it is missing, relative to the working directory.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started LeZhurApp against " + server().getBaseUri() + ": splash \""
                + splash.getText() + "\" shown, then the home scene with its surfing bar and "
                + find(frame, BlogListView.class).getAdapter().getItemCount() + " posts; screen written to "
                + png.getAbsolutePath());
    }
}
