/*
 * Drives the blog feed of the home scene in LeZhurActivity: tabs, paging, followed posts, the
 * empty view, row contents, the like heart and navigation from a row. BlogPageView's first child
 * holds the tab buttons and its second child the BlogListViews in the same order; tab, list and
 * row index into these. Every wait goes through waitFor, which moves the main looper's clock by
 * 100 ms on each poll so delayed posts run. setUp waits until the page is found and the first list
 * has laid out its first row.
 */
package com.app.lezhur.ui.blog;

import static com.app.testing.AppSteps.account;
import static com.app.testing.AppSteps.find;
import static com.app.testing.AppSteps.signIn;
import static com.app.testing.AppSteps.waitForApp;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.domain.Blog;
import com.app.lezhur.domain.web.LzServerUriConfig;
import com.app.lezhur.ui.general.PicView;
import com.app.lezhur.ui.general.WebListEmptyView;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The blog feed of the home scene against the stand-in server (4 posts, 2 of them picked; 10 a page). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h800dp")
public class BlogFeedTest extends ServerTest {
    private Activity mActivity;
    private BlogPageView mPage;

    @Before
    public void setUp() throws Exception {
        waitForApp();
        // As on a phone: no row is drawn selected (it would select the heart too).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        mActivity = Robolectric.buildActivity(LeZhurActivity.class).setup().get();
        waitFor("home", () -> (mPage = find(decor(), BlogPageView.class)) != null
                && row(0, 0) != null);
    }

    @Test
    public void tabsLoadTheirListOnFirstSelection() throws Exception {
        // Tab 0 is loaded at start with the two picked posts; tab 2 stays empty until it is first
        // selected.
        assertEquals(2, list(0).getAdapter().getItemCount());
        assertEquals(0, list(2).getAdapter().getCount());
        tab(2);
        waitFor("全部", () -> list(2).getAdapter().getItemCount() == 4);
        // The selected tab's button is drawn selected.
        assertTrue(((ViewGroup) mPage.getChildAt(0)).getChildAt(2).isSelected());
    }

    @Test
    public void theEndOfTheListAsksForTheNextPageWhileTheServerHasMore() throws Exception {
        // A server of its own (4 + 12 posts, 14 picked), so the other tests keep theirs.
        StubServer server = new StubServer(0).start();
        try {
            // Twelve picked posts on top of the server's two give 14 picked, one full page of 10
            // and a second page of 4.
            for (int i = 0; i < 12; ++i) {
                server.addBlog("13800000002", "精选" + i, true);
            }
            System.setProperty("lezhur.base_uri", server.getBaseUri());
            // startup makes the config take the new property, so the refresh below goes to this
            // server.
            LzServerUriConfig.startup(mActivity);
            list(0).refresh(true);
            waitFor("page 0", () -> list(0).getAdapter().getItemCount() >= 10);
            // Bringing the last row of page 0 into view makes the list ask for page 1.
            list(0).setSelection(9);
            waitFor("page 1", () -> list(0).getAdapter().getItemCount() == 14);
            list(0).setSelection(13);
            // At 14 posts the server has no more, so scrolling to the end must ask for nothing;
            // the test waits one second of wall time with the clock advancing.
            long quiet = System.currentTimeMillis() + 1000;
            waitFor("no page 2", () -> System.currentTimeMillis() > quiet);
            assertEquals(14, list(0).getAdapter().getItemCount());
            // The last row is the last post added, 精选11.
            assertEquals("精选11", ((Blog) list(0).getAdapter().getItem(13)).getDescription());
        } finally {
            // The property is restored before stopping, so later tests use the shared server.
            System.setProperty("lezhur.base_uri", server().getBaseUri());
            server.stop();
        }
    }

    @Test
    public void followedAsksForTheAccountAndShowsItsFollowedPosts() throws Exception {
        // The followed tab needs an account; after sign-in it holds three posts, all by 阿丽.
        tab(1);
        signIn("13800000001", "123456");
        waitFor("关注", () -> list(1).getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; ++i) {
            assertEquals("阿丽", ((Blog) list(1).getAdapter().getItem(i)).getDresser().getNiceName());
        }
    }

    @Test
    public void anEmptyResultShowsTheEmptyView() throws Exception {
        tab(1);
        // This account follows no one, so the list shows the empty view.
        signIn("13800000002", "123456");
        waitFor("empty view", () -> find(list(1), WebListEmptyView.class) != null);
        assertEquals(0, list(1).getAdapter().getItemCount());
    }

    @Test
    public void aRowShowsThePostsFields() throws Exception {
        View row = row(0, 0);
        // The row shows the description, picture count, relative time, comments, likes and author.
        for (String text : new String[] { "今天的新娘妆", "2张", "1小时前", "评论 0", "♥ 0", "阿丽" }) {
            assertNotNull(text, find(row, text));
        }
        assertFalse(find(row, "♥ 0").isSelected());
        // The picture loads after the row is drawn, so it is waited for.
        waitFor("picture", () -> find(row, PicView.class).getDrawable() != null);
    }

    @Test
    public void theHeartLikesAndUnlikesOnTheServerAndAFailureRevertsIt() throws Exception {
        // Row 1 starts with one like.
        TextView heart = find(row(0, 1), "♥ 1");
        // Tapping while signed out asks for a sign-in; the like goes through once it succeeds.
        heart.performClick();
        signIn("13800000001", "123456");
        waitFor("liked", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(heart.isSelected());
        heart.performClick();
        waitFor("unliked", () -> "成功取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(heart.isSelected());
        heart.performClick();
        waitFor("liked again", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // After like, unlike and like, a refresh shows the server's count of 2.
        list(0).refresh(true);
        waitFor("counted", () -> row(0, 1) != null && find(row(0, 1), "♥ 2") != null);

        // A token the server refuses makes the next like fail.
        account().setLoginToken("refused");
        find(row(0, 1), "♥ 2").performClick();
        // The heart turns selected at once, before the server answers, and the failure reverts it.
        assertTrue(find(row(0, 1), "♥ 2").isSelected());
        waitFor("failed", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("reverted", () -> !find(row(0, 1), "♥ 2").isSelected());
    }

    @Test
    public void tappingARowShowsThePostAndBackRedrawsTheList() throws Exception {
        list(0).performItemClick(row(0, 0), 0, 0);
        waitFor("detail", () -> find(decor(), "动态详情") != null);
        // The page shares the Blog with the row.
        ((Blog) list(0).getAdapter().getItem(0)).changeLikeStatus(true);
        mActivity.onBackPressed();
        waitFor("back", () -> find(decor(), "动态详情") == null);
        waitFor("redrawn", () -> find(row(0, 0), "♥ 0").isSelected());
    }

    @Test
    public void tappingTheAuthorShowsTheArtist() throws Exception {
        ((View) find(row(0, 0), "阿丽").getParent()).performClick();
        waitFor("artist", () -> find(decor(), "专业新娘妆") != null);
    }

    private void tab(int index) {
        ((ViewGroup) mPage.getChildAt(0)).getChildAt(index).performClick();
    }

    private BlogListView list(int index) {
        return (BlogListView) ((ViewGroup) mPage.getChildAt(1)).getChildAt(index);
    }

    private View row(int list, int position) {
        // Children exist only for rows in view, so the position is offset by the first visible
        // one; a row out of view gives null.
        return list(list).getChildAt(position - list(list).getFirstVisiblePosition());
    }

    private View decor() {
        return mActivity.getWindow().getDecorView();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        MainLooper.idleUntil(what, () -> {
            // Advancing 100 ms on each poll lets delayed posts and animations run while the
            // condition is checked.
            MainLooper.advance(100);
            return condition.call();
        });
    }
}
