/*
 * Feeds placeholder empty-string rows into a RefreshRecyclerView to mimic paged loading without a
 * server. refreshData and loadMoreData only add a delay before calling load: 500 ms with the
 * fragment's loading view shown, or 1000 ms. load then uses the page number to replace, append or
 * finish the list. Every loader casts the view's adapter to BaseAdapter.
 */
package com.telvivo.anxincircle.android.utils;

import android.support.v7.widget.RecyclerView;

import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @function: 测试代码
 */
public class DataTest {

    //模拟下拉...假数据前5页每页6条，之后1条
    public static void refreshData(final BaseFragment fragment, final RefreshRecyclerView mRefreshRecyclerView, final int mPage) {
        fragment.visibleLoading();
        // postDelayed runs the body on the view's UI thread, so the loading indicator stays
        // visible for the full 500 ms.
        mRefreshRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.inVisibleLoading();
                load(mRefreshRecyclerView, mPage);
            }
        }, 500);
    }

    //模拟上拉加载...假数据前5页每页6条，之后1条
    public static void loadMoreData(final RefreshRecyclerView mRefreshRecyclerView, final int mPage) {
        mRefreshRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                load(mRefreshRecyclerView, mPage);
            }
        }, 1000);
    }

    public static void loadDefiniteData(final RefreshRecyclerView mRefreshRecyclerView, final int count) {
        RecyclerView recyclerView = mRefreshRecyclerView.getRecyclerView();
        mRefreshRecyclerView.endPage();
        List<String> list = new ArrayList<>();
        // A count of 0 adds nothing but still shows the no-more state.
        for (int i = 0; i < count; i++) {
            list.add("");
        }
        ((BaseAdapter) recyclerView.getAdapter()).addItems(list);
        mRefreshRecyclerView.showNoMore();
    }


    public static void load(final RefreshRecyclerView mRefreshRecyclerView, final int mPage) {
        RecyclerView recyclerView = mRefreshRecyclerView.getRecyclerView();
        mRefreshRecyclerView.endPage();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add("");
        }
        // Example: loading pages 1 through 6 in order leaves 6, 12, 18, 24, 30, then 31 rows,
        // because page 1 replaces the data and later pages append; a page of 0 or below takes the
        // next branch and appends six rows.
        if (mPage == 1) {
            ((BaseAdapter) recyclerView.getAdapter()).setData(list);
            mRefreshRecyclerView.showNextMore(mPage);
        } else if (mPage <= 5) {
            ((BaseAdapter) recyclerView.getAdapter()).addItems(list);
            mRefreshRecyclerView.showNextMore(mPage);
        } else if (mPage > 5) {
            List<String> finalList = new ArrayList<>();
            // Past page five a single row is added, and showNoMore ends paging.
            for (int i = 0; i < 1; i++) {
                finalList.add("");
            }
            ((BaseAdapter) recyclerView.getAdapter()).addItems(finalList);
            mRefreshRecyclerView.showNoMore();
        }
    }
}
