/*
 * Pages a grid's items in through an abstract adapter that asks its subclass for batches of
 * LOAD_COUNT items. refresh clears the items and starts the first load, and getView starts the
 * next load when it draws the last item after a load that reported more. The subclass answers each
 * onLoadMoreItems call with notifyLoadingDone, which records whether more remain and then either
 * runs a refresh forced during the load or publishes the new count. mLoading allows one load at a
 * time, and mShowEmpty swaps all rows for a single empty view.
 */
package com.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.ui.sys.MainThread;

/**
 * A grid whose items are paged in from the web by its ListAdapter: the first page on refresh, the
 * next one when the last item is shown and the last load said there is more. One load runs at a
 * time.
 */
public class WebListView extends HatGridView {

    /**
     * How many more items a load is asked for.
     */
    private static final int LOAD_COUNT = 20;

    public WebListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        // The cast throws ClassCastException unless the adapter set on this grid is a ListAdapter.
        return (ListAdapter) super.getAdapter();
    }

    /**
     * Clears the items and loads the first page. While a load runs, a forced refresh waits for it
     * to end; an unforced one is dropped.
     */
    public void refresh(final boolean force) {
        // Throws NullPointerException if no adapter has been set.
        getAdapter().refresh(force);
    }

    public static abstract class ListAdapter extends BaseAdapter {

        /**
         * Set when a load is handed to the subclass and cleared only by notifyLoadingDone; while
         * it is true, getView starts no load and refresh is deferred or dropped.
         */
        private boolean mLoading = false;
        private boolean mHasMore = false;
        /**
         * When set, notifyLoadingDone runs that refresh instead of publishing the finished load's
         * result.
         */
        private boolean mRefreshPending = false;
        /**
         * The last load ended with no items: the only row is the empty view.
         */
        private boolean mShowEmpty = false;

        public abstract int getItemCount();

        public abstract View getItemView(int position, View recycleView, ViewGroup parentView);

        public abstract View getEmptyView(View recycleView, ViewGroup parentView);

        protected abstract void onLoadMoreItems(int suggestedCount);

        protected abstract void onClearAllItems();

        /**
         * The subclass calls it when a load asked by onLoadMoreItems has ended.
         */
        public final void notifyLoadingDone(final boolean hasMore) {
            mLoading = false;
            mHasMore = hasMore;
            if (mRefreshPending) {
                mRefreshPending = false;
                // The deferred refresh clears what the finished load added and notifies the grid
                // itself, so nothing more is done here.
                refresh(true);
                return;
            }
            // Example: a first load that returns nothing makes getCount 1 and the only row the
            // empty view.
            mShowEmpty = getItemCount() == 0;
            notifyDataSetChanged();
        }

        public final void notifyItemsChanged() {
            notifyDataSetChanged();
        }

        private void refresh(final boolean force) {
            if (mLoading) {
                // The |= keeps an earlier forced request when an unforced one follows: true then
                // false stays true.
                mRefreshPending |= force;
                return;
            }
            onClearAllItems();
            mShowEmpty = false;
            mHasMore = false;
            notifyDataSetChanged();
            // mLoading is set before the call, so a subclass that calls notifyLoadingDone from
            // inside onLoadMoreItems does not leave it stuck at true.
            mLoading = true;
            onLoadMoreItems(LOAD_COUNT);
        }

        @Override
        public int getCount() {
            // With mShowEmpty the grid has one row at position 0, whatever getItemCount says.
            return mShowEmpty ? 1 : getItemCount();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is for item views and type 1 is for the empty view, so a recycled view is
            // never passed between getItemView and getEmptyView.
            return 2;
        }

        @Override
        public int getItemViewType(final int position) {
            return mShowEmpty ? 1 : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(final int position) {
            return !mShowEmpty;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            if (mShowEmpty) {
                return getEmptyView(convertView, parent);
            }
            // Example: with 20 items and mHasMore true, drawing position 19 starts one load of 20.
            // Later draws of 19 see mLoading and start none until notifyLoadingDone.
            if (position == getItemCount() - 1 && mHasMore && !mLoading) {
                // Asked after the layout pass that shows the last item.
                mLoading = true;
                MainThread.runLater(new Runnable() {

                    @Override
                    public void run() {
                        onLoadMoreItems(LOAD_COUNT);
                    }
                });
            }
            return getItemView(position, convertView, parent);
        }
    }
}
