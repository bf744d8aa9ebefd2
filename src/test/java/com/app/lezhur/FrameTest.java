/*
 * Drives LeZhurActivity from startHome through its frame feature, its pages and its home
 * SurfingController under Robolectric. Results are checked through views, window attributes,
 * toasts and the main looper. Page is a bare sub-controller whose content is one HeaderView, so it
 * counts as on screen exactly when that view has a parent. active tests whether runOnActive runs
 * its task at once. drag and assertShowing replay touch gestures and wait for paged views to
 * settle, and Pictures backs the picture-picking test.
 */
package com.app.lezhur;

import static com.app.testing.AppSteps.find;
import static com.app.testing.AppSteps.home;
import static com.app.testing.AppSteps.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.core.app.BrightnessMode;
import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.app.ilezhur.R;
import com.app.lezhur.domain.Blog;
import com.app.lezhur.ui.blog.BlogListView;
import com.app.lezhur.ui.general.HeaderView;
import com.app.lezhur.ui.general.PagesTabBar;
import com.app.lezhur.ui.general.PagesView;
import com.app.lezhur.ui.general.PicCoverFlowView;
import com.app.lezhur.ui.surfing.SurfingController;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The app's frame: back and the header, the frame feature's calls, picking a picture, the surfing bar, the blog pages and the pictures' cover flow, through LeZhurActivity's controller tree as the app builds it. */
@RunWith(AppTestRunner.class)
public class FrameTest extends ServerTest {
    static class Page extends LzSubController {
        final HeaderView mHeader;

        Page(ManagedContextBase context) {
            super(context);
            mHeader = new HeaderView(getContext());
            setContentView(mHeader);
        }

        boolean isOn() {
            return getContentView().getParent() != null;
        }
    }

    /** Whether the controller is active: only then does runOnActive run at once. */
    private static boolean active(Controller controller) {
        // A one-element array lets the lambda set a flag that the method reads back afterwards.
        final boolean[] ran = {false};
        controller.runOnActive(() -> ran[0] = true);
        return ran[0];
    }

    @Test
    public void backTakesThePageOffThenLeavesOnASecondPress() throws Exception {
        LeZhurActivity activity = startHome();
        LeZhurFeature frame = activity.queryFeature(LeZhurFeature.class);
        Page page = new Page(activity);
        frame.pushPage(page);
        page.mHeader.setOnBackListener(() -> true);
        // A back listener that returns true consumes the click, so the page stays.
        page.mHeader.findViewById(R.id.general__header_view__back).performClick();
        assertTrue(page.isOn());
        page.mHeader.setOnBackListener(null);
        // With no listener, the back button takes the page off.
        page.mHeader.findViewById(R.id.general__header_view__back).performClick();
        assertFalse(page.isOn());
        frame.pushPage(page);
        // Back on the activity removes the top page and makes home active again.
        activity.onBackPressed();
        assertFalse(page.isOn());
        assertTrue(active(home(activity)));

        // The exit window is shorter than 2100 ms. The press after the wait counts as a new first
        // press, and only the next one, right after it, finishes the activity.
        activity.onBackPressed();
        MainLooper.advance(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void featurePushesPromptsAndSetsTheScreen() throws Exception {
        LeZhurActivity activity = startHome();
        LeZhurFeature frame = activity.queryFeature(LeZhurFeature.class);
        // finished counts the onFinish calls made by all four pushes and by goHome.
        final int[] finished = {0};
        Runnable onFinish = () -> finished[0]++;
        Page[] pages = {new Page(activity), new Page(activity), new Page(activity), new Page(activity)};
        frame.pushPageSmoothly(pages[0], onFinish);
        frame.pushHalfPageSmoothly(pages[1], onFinish);
        frame.pushFloatingPageSmoothly(pages[2], onFinish);
        frame.showPopupSmoothly(pages[3], onFinish);
        // The pushes animate, so the looper runs until all four callbacks have fired.
        MainLooper.idleUntil("the pushes", () -> finished[0] == 4);
        for (Page each : pages) {
            assertTrue(each.isOn());
        }
        // the half page takes the lower half; the floating page and the popup are centred
        FrameLayout.LayoutParams half = (FrameLayout.LayoutParams) pages[1].getContentView().getLayoutParams();
        // Example: an 800 px high display gives the half page a height of 400.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, half.height);
        assertEquals(Gravity.BOTTOM, half.gravity);
        for (int i = 2; i < 4; ++i) {
            assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) pages[i].getContentView().getLayoutParams()).gravity);
        }
        // Only the top controller, the popup, is active.
        assertTrue(active(pages[3]));
        assertFalse(active(pages[0]));
        pages[3].requestDetach();
        // Detaching the popup makes the floating page below it active.
        assertTrue(active(pages[2]));
        frame.goHome(onFinish);
        // goHome has already called onFinish by the time it returns, so the count reads 5 at once.
        assertEquals(5, finished[0]);
        assertTrue(active(home(activity)));

        frame.prompt("one");
        Toast toast = ShadowToast.getLatestToast();
        frame.prompt("two");
        // A second prompt reuses the same toast and swaps its text rather than making another.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("two", ShadowToast.getTextOfLatestToast());

        frame.hideSystemBar();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        frame.showSystemBar();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // SCREEN_TIMEOUT_NONE sets FLAG_KEEP_SCREEN_ON, and SCREEN_TIMEOUT_SYSTEM clears it.
        frame.setScreenTimeout(LeZhurFeature.SCREEN_TIMEOUT_NONE);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        frame.setScreenTimeout(LeZhurFeature.SCREEN_TIMEOUT_SYSTEM);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        frame.setScreenBrightness(0.4f);
        // Setting a brightness leaves the mode alone; the stored value reaches the window only
        // once the mode is MANUAL.
        assertEquals(BrightnessMode.SYSTEM, frame.getScreenBrightnessMode());
        frame.setScreenBrightnessMode(BrightnessMode.MANUAL);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0f);
        frame.setKeyboardBrightnessMode(BrightnessMode.MANUAL);
        frame.setKeyboardBrightness(0.3f);
        assertEquals(0.3f, activity.getWindow().getAttributes().buttonBrightness, 0f);
        assertEquals(0.3f, frame.getKeyboardBrightness(), 0f);
        assertNotNull(frame.getHeaderBackground());
    }

    @Test
    public void aPageHidesTheSurfingBarWhileAttached() throws Exception {
        LeZhurActivity activity = startHome();
        SurfingController home = home(activity);
        Page first = new Page(activity);
        Page second = new Page(activity);
        // Any attached page hides the bar, and it comes back only after the last page is detached.
        home.pushPage(first);
        assertFalse(home.isSurfingBarShowing());
        home.pushPage(second);
        second.requestDetach();
        assertFalse(home.isSurfingBarShowing());
        first.requestDetach();
        assertTrue(home.isSurfingBarShowing());
    }

    @Test
    public void blogPagesFollowDragsFlingsAndTabs() throws Exception {
        LeZhurActivity activity = startHome();
        View content = home(activity).getContentView();
        final PagesView pages = find(content, PagesView.class);
        final PagesTabBar tabs = find(content, PagesTabBar.class);
        // Paging is checked only once the first page is showing.
        MainLooper.idleUntil("the first page", () -> pages.getShowingPageIndex() == 0);

        // A slow 20 px drag snaps back, a slow 60 px drag turns to page 1, and a quick 40 px drag
        // in 5 ms steps flings back to page 0.
        drag(pages, -20, 100);
        assertShowing(pages, tabs, 0);
        drag(pages, -60, 100);
        assertShowing(pages, tabs, 1);
        drag(pages, 40, 5);
        assertShowing(pages, tabs, 0);

        // A tab click turns the pages and moves the selected tab with them.
        tabs.getChildAt(2).performClick();
        assertShowing(pages, tabs, 2);
        pages.showChild(1);
        assertEquals(1, pages.getShowingPageIndex());
    }

    @Test
    public void headerKeepsTheBackgroundItsLayoutGives() throws Exception {
        HeaderView header = new HeaderView(startHome(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "#ff0000").build());
        // HeaderView keeps the background given by its attributes instead of replacing it.
        assertEquals(0xffff0000, ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void pickedContentWithoutAPathIsRefused() throws Exception {
        LeZhurActivity activity = startHome();
        // Registers Pictures under the pictures authority, so the content URIs below reach it.
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        final String[] found = {null};
        for (String uri : new String[] {"content://pictures/none", "content://pictures/nameOnly"}) {
            // Each round starts a pick and answers it with a URI whose query yields no path.
            activity.doFindImage(path -> found[0] = path);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
            // Both URIs end in the same error toast, and the callback is never given a path.
            assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
            assertNull(found[0]);
        }
    }

    /** Answers no row for /none, and a row with only a name for the rest. */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().equals("/none")) {
                // An empty cursor with the asked columns.
                return new MatrixCursor(projection);
            }
            // Only a display-name column, with no path column.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"a.png"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void blogPicturesPageLikeThePagesAndTheirDotsFollow() throws Exception {
        LeZhurActivity activity = startHome();
        final BlogListView posts = find(home(activity).getContentView(), BlogListView.class);
        MainLooper.idleUntil("the posts", () -> posts.getChildCount() > 0);
        // The first post carries two pictures, so there is a second page to drag to.
        assertEquals(2, ((Blog) posts.getAdapter().getItem(0)).getCustomPic().size());
        // Clicking the post opens its pictures; 1500 ms on the looper lets the cover flow come up.
        posts.performItemClick(posts.getChildAt(0), 0, 0);
        MainLooper.advance(1500);
        final PicCoverFlowView pictures = find(activity.getWindow().getDecorView(), PicCoverFlowView.class);
        assertEquals(0, pictures.getCurShowingIndex());

        drag(pictures, -60, 5);
        MainLooper.advance(1500);
        // Both the page index and the cover flow's own index must reach 1.
        MainLooper.idleUntil("the second picture", () -> pictures.getShowingPageIndex() == 1 && pictures.isEnabled());
        assertEquals(1, pictures.getCurShowingIndex());
    }

    /** Past the slop, then dx more in 5px steps, one each stepMs (a slow drag at 100, a fling at 5). */
    private static void drag(View view, int dx, long stepMs) {
        // Every event shares downTime t, and the move times grow by stepMs per step, which sets
        // the drag's speed.
        long t = SystemClock.uptimeMillis();
        int sign = dx < 0 ? -1 : 1;
        float x = 160;
        float slop = sign * 40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + slop, 100, 0));
        // Example: with dx -60 and stepMs 100, DOWN is at x 160 and the first move at 120. Twelve
        // 5 px steps then reach 60 over 1200 ms, and UP is at 60.
        for (int i = 1; i <= Math.abs(dx) / 5; ++i) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i * stepMs, MotionEvent.ACTION_MOVE,
                    x + slop + sign * 5 * i, 100, 0));
        }
        // When dx is a multiple of 5, UP lands where the last step did, 10 ms after it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + Math.abs(dx) / 5 * stepMs,
                MotionEvent.ACTION_UP, x + slop + dx, 100, 0));
    }

    private static void assertShowing(final PagesView pages, PagesTabBar tabs, final int index) throws Exception {
        // Lets the settle run, waits for the page index and for the view to be enabled again, and
        // then checks that only the tab at index is selected.
        MainLooper.advance(1500);
        MainLooper.idleUntil("page " + index, () -> pages.getShowingPageIndex() == index && pages.isEnabled());
        for (int i = 0; i < tabs.getChildCount(); ++i) {
            assertEquals(i == index, tabs.getChildAt(i).isSelected());
        }
    }
}
