/*
 * Wraps one RecyclerView inside SwipeRefreshLayout and owns the paging state: the refresh gesture
 * or showSwipeRefresh calls the refresh action with 1, and the caller reports each result back
 * through showNextMore, showNoMore or endPage.
 */
package com.telvivo.anxincircle.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView under pull-to-refresh. Refresh asks for page 1; after showNextMore(page) the
 * next scroll to the bottom asks the load-more action for page + 1, until showNoMore.
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {

    public interface Action {
        void onAction(int page);
    }

    private RecyclerView mRecyclerView;
    private Action mRefreshAction;
    private Action mLoadMoreAction;
    /** The page the next load-more asks for; 0 while there is none to load. */
    private int mNextPage;

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads only with a page pending, no refresh running and the list unable to scroll
                // further down.
                if (mNextPage > 0 && !isRefreshing() && !recyclerView.canScrollVertically(1)) {
                    int page = mNextPage;
                    // Cleared before the action runs, so repeated scroll events at the bottom
                    // cannot ask for the same page twice; it stays 0 until the caller reports
                    // back. E.g. showNextMore(1) sets 2, the scroll asks for 2, then
                    // showNextMore(2) sets 3.
                    mNextPage = 0;
                    if (mLoadMoreAction != null) {
                        mLoadMoreAction.onAction(page);
                    }
                }
            }
        });
    }

    private void refresh() {
        // Drops any pending page of the old list, so a scroll during the refresh loads nothing
        // stale.
        mNextPage = 0;
        if (mRefreshAction != null) {
            mRefreshAction.onAction(1);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRefreshAction(Action action) {
        mRefreshAction = action;
    }

    public void setLoadMoreAction(Action action) {
        mLoadMoreAction = action;
    }

    /** Shows the refresh spinner and runs the refresh action for page 1. */
    public void showSwipeRefresh() {
        setRefreshing(true);
        refresh();
    }

    /** Ends the current refresh or load. */
    public void endPage() {
        // Leaves mNextPage as is; after a load-more it is already 0, so further loading waits for
        // a new showNextMore.
        setRefreshing(false);
    }

    /** The page just loaded was full: the next scroll to the bottom loads page + 1. */
    public void showNextMore(int page) {
        setRefreshing(false);
        mNextPage = page + 1;
    }

    public void showNoMore() {
        setRefreshing(false);
        mNextPage = 0;
    }
}
