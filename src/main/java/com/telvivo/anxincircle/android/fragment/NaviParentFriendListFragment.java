/*
 * Shows the friend list in a RefreshRecyclerView, paged by mPage and mPageSize. Pull-to-refresh
 * and load-more both store the page the view asks for and call the appointer. setListData either
 * replaces the rows (page 1) or appends them, then tells the view whether another page may follow.
 * The fragment stays registered on EventBus from onCreate to onDestroy, and a refresh_data event
 * restarts loading through loadData.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.event.EventNaviParentFriendListFragment;
import com.telvivo.anxincircle.android.fragment.appointer.NaviParentFriendListAppointer;
import com.telvivo.anxincircle.android.model.FriendListBean;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 亲情账号列表: the user's friends (user_findFriendList), one page at a time.
 */
public class NaviParentFriendListFragment extends BaseFragment {
    private NaviParentFriendListAppointer appointer = new NaviParentFriendListAppointer(this);
    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private BaseAdapter mBaseAdapter;
    /**
     * The last page requested. setListData reads it to choose between replacing and appending, so
     * it must be set before each request.
     */
    private int mPage;
    /**
     * Also the size of a full page: a reply with fewer rows than this ends paging.
     */
    private int mPageSize = 10;

    public static NaviParentFriendListFragment newInstance() {
        return new NaviParentFriendListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so this call and the unregister must stay in
        // these two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false);
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        showProgress();
        mRefreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        // Top padding with clipToPadding off leaves a gap above the first row that scrolls away
        // with the list.
        mRecyclerView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.height_8dp), 0, 0);
        mRecyclerView.setClipToPadding(false);
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                // Both actions store the page before requesting, because setListData receives no
                // page number of its own.
                mPage = page;
                appointer.user_findFriendList(mPage, mPageSize);
            }
        });
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                appointer.user_findFriendList(mPage, mPageSize);
            }
        });

        // The adapter must exist before setAdapter and addItemDecoration, which both read it.
        initAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void loadData() {
        // Loading starts through the RefreshRecyclerView's refresh indicator, not by calling the
        // appointer directly.
        mRefreshRecyclerView.showSwipeRefresh();
    }

    public void initAdapter() {
        mBaseAdapter = new BaseAdapter<FriendListBean.FriendBean>(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_equ_friend_list_common, parent, false),
                        new BaseViewHolder.Callbacks2() {
                            @Override
                            public void bind(BaseViewHolder holder, Object model) {
                                // The adapter is typed for FriendBean, so this cast holds as long
                                // as setData and addItems receive only FriendListBean lists.
                                FriendListBean.FriendBean bean = (FriendListBean.FriendBean) model;
                                holder.setNetImage(R.id.img_logo, bean.headimg);
                                holder.setText(R.id.tv_content, bean.tel);
                                // The shared row layout has tv_limit and tv_all; they are hidden
                                // on every bind, so a recycled holder never shows them.
                                holder.getView(R.id.tv_limit).setVisibility(View.GONE);
                                holder.getView(R.id.tv_all).setVisibility(View.GONE);
                                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                                tv_title.setText(bean.realname);
                                // Arguments are resource ids; 0 means no drawable on that side, so
                                // only the left icon is set.
                                tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx, 0, 0, 0);
                            }

                            // Tapping a row does nothing.
                            @Override
                            public void onItemClick(BaseViewHolder holder, View view, int position) {
                            }
                        });
            }
        };
    }

    //有数据返回
    public void setListData(FriendListBean req) {
        // endPage is called before the null check, so a null reply still reaches it.
        mRefreshRecyclerView.endPage();
        // A null reply or list leaves the current rows and the paging state unchanged.
        if (req == null || req.list == null) {
            return;
        }
        // Page 1 replaces the rows and any other page appends. For example, page 1 with 10 rows
        // shows 10, then page 2 with 4 rows shows 14.
        if (mPage == 1) {
            mBaseAdapter.setData(req.list);
        } else {
            mBaseAdapter.addItems(req.list);
        }
        // With a page size of 10, a reply of 10 rows calls showNextMore(page), and 4 or 0 rows
        // call showNoMore. If the last page has exactly 10 rows, load-more stays on until an empty
        // page comes back.
        if (req.list.size() != mPageSize) {
            mRefreshRecyclerView.showNoMore();
        } else {
            mRefreshRecyclerView.showNextMore(mPage);
        }
    }

    // 刷新界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentFriendListFragment event) {
        // Only the refresh_data type acts here; every other type is ignored.
        if (event.getType().equals("refresh_data")) {
            loadData();
        }
    }
}
