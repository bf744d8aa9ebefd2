/*
 * Lets a tab bar query a paged scrolling container's viewport, page bounds, visible pages and
 * content width, listen to its scrolling, and jump to a page.
 */
package com.app.lezhur.ui.general;

import android.graphics.Rect;

import com.app.ui.gesture.Scrollable;

import java.util.List;

public interface PagesTabContext {

    public Rect getViewportBounds();

    public Rect getViewBounds(int viewIndex);

    public List<Integer> getVisiableViewIndex();

    public int getContentWidth();

    public void addOnScrollListener(Scrollable.OnScrollListener listener);

    public int getShowingPageIndex();

    public void showPage(int index);
}
