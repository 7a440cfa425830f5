/*
 * Shows the paged list of child devices, split into two groups by an empty divider row placed
 * before the first entry of type 2. The refresh and load-more actions record the page and request
 * it; setListData inserts the divider placeholder once per refresh, remembers its adapter index in
 * mDividerPosition, and replaces or appends rows. getItemViewType uses that index to give the
 * divider its own layout. Type 1 rows show two authorisation buttons whose clicks fill
 * F.mMsgInfoBean before opening the next page; other rows open device information. A refresh_data
 * event or a push of type 5 or 8 reloads the list.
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

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.event.EventNaviParentChildEquListFragment;
import com.telvivo.anxincircle.android.event.EventUmengPushMessage;
import com.telvivo.anxincircle.android.fragment.appointer.NaviParentChildEquListAppointer;
import com.telvivo.anxincircle.android.model.ChildEquListBean;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.PushMessageBean;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NaviParentChildEquListFragment extends BaseFragment {
    private NaviParentChildEquListAppointer appointer = new NaviParentChildEquListAppointer(this);
    private RecyclerView mRecyclerView;
    private int mPageSize = 10;
    private int mPage;
    /**
     * Adapter index of the divider row across all loaded pages, or -1 while none has been placed
     * since the last refresh.
     */
    private int mDividerPosition = -1;
    private RefreshRecyclerView mRefreshRecyclerView;
    private BaseAdapter mBaseAdapter;


    public NaviParentChildEquListFragment() {
    }

    public static NaviParentChildEquListFragment newInstance() {
        NaviParentChildEquListFragment fragment = new NaviParentChildEquListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so both subscriber methods receive events until
        // the fragment is destroyed.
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
        // Top padding with clipToPadding off gives an 8dp gap above the first row that scrolls
        // with the content.
        mRecyclerView.setPadding(0,getContext().getResources().getDimensionPixelOffset(R.dimen.height_8dp),0,0);
        mRecyclerView.setClipToPadding(false);
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                // A refresh reloads from the returned page, so the divider is looked for again;
                // load-more keeps the old index, so one divider is placed across all pages.
                mDividerPosition = -1;
                appointer.user_findChildEquList(mPage, mPageSize);
            }
        });
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                // mPage must be set before the request, because setListData uses it both to choose
                // between replace and append and to offset the divider index.
                appointer.user_findChildEquList(mPage, mPageSize);
            }
        });

        // initAdapter must run before the adapter is attached and its item decoration read.
        initAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void loadData() {
        // Only shows the swipe-refresh state; requests are made from the actions set in initView.
        mRefreshRecyclerView.showSwipeRefresh();
    }

    public void initAdapter() {
        mBaseAdapter = new BaseAdapter<ChildEquListBean.ChildEquBean>(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, final int viewType) {
                BaseViewHolder equ_friend_list_BaseViewHolder = null;
                // getItemViewType returns 1 for the row at mDividerPosition and 0 for the others;
                // the divider row gets the plain divider layout with no bind or click callbacks.
                if(viewType == 1){
                    equ_friend_list_BaseViewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_divider_empty_8dp,  parent, false));
                }else{
                    equ_friend_list_BaseViewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_equ_friend_list_common,  parent, false),
                            new BaseViewHolder.Callbacks2() {
                                @Override
                                public void bind(BaseViewHolder holder, Object o) {
                                    // Objects that are not ChildEquBean leave the row as inflated.
                                    if(!(o instanceof ChildEquListBean.ChildEquBean)){
                                        return;
                                    }
                                    ChildEquListBean.ChildEquBean bean = (ChildEquListBean.ChildEquBean) o;
                                    holder.setNetImage(R.id.img_logo,bean.headimg);
                                    holder.setText(R.id.tv_content,bean.tel);
                                    TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                                    tv_title.setText(bean.nickname);
                                    // Type 1 rows show tv_limit and tv_all and only the name icon;
                                    // other rows hide both buttons and add a right-hand icon
                                    // chosen by whether authorizeType is 1.
                                    if(bean.type == 1){//授权孩子
                                        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx,0,0,0);
                                        holder.getView(R.id.tv_limit).setVisibility(View.VISIBLE);
                                        holder.getView(R.id.tv_all).setVisibility(View.VISIBLE);
                                    }else {
                                        if(bean.authorizeType == 1){
                                            tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx,0,R.drawable.weituo_22x,0);
                                        }else{
                                            tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx,0,R.drawable.weituo_12x,0);
                                        }
                                        holder.getView(R.id.tv_limit).setVisibility(View.GONE);
                                        holder.getView(R.id.tv_all).setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onItemClick(BaseViewHolder holder, View item, int position) {
                                    // The bean is read from the adapter data at the clicked
                                    // position; item tells which view was clicked, the row itself
                                    // or one of the buttons registered below.
                                    ChildEquListBean.ChildEquBean bean = getData().get(position);
                                    if(bean.type == 1){
                                        if(item.getId() == R.id.tv_limit){//临时授权
                                            // The tv_limit and tv_all branches differ only in
                                            // authorizeType, 1 or 2, and the page opened; each
                                            // replaces F.mMsgInfoBean with a new object holding
                                            // the row's equId and nickname before navigating.
                                            F.mMsgInfoBean = new MsgInfoBean();
                                            F.mMsgInfoBean.equId = bean.equId;
                                            F.mMsgInfoBean.nickname = bean.nickname;
                                            F.mMsgInfoBean.authorizeType = 1;
                                            AppPageDispatch.beginParentEntrustTimeSet(getContext());
                                        }else if(item.getId() == R.id.tv_all) {//永久授权
                                            F.mMsgInfoBean = new MsgInfoBean();
                                            F.mMsgInfoBean.equId = bean.equId;
                                            F.mMsgInfoBean.nickname = bean.nickname;
                                            F.mMsgInfoBean.authorizeType = 2;
                                            AppPageDispatch.beginSearchParentFriendList(getContext());
                                        }else{
                                            // A click on the row outside the two buttons opens the
                                            // list for this equId, passed as a string.
                                            AppPageDispatch.beginParentEntrustMotherList(getContext(), bean.equId + "");
                                        }
                                    }else{
                                        // Rows not of type 1 are copied into an OwerEquBean with
                                        // type 2 and the row's id, head image, nickname, phone and
                                        // identifier, which is handed to the device information
                                        // page.
                                        OwerEquBean owerEquBean = new OwerEquBean();
                                        owerEquBean.type = 2;
                                        owerEquBean.equId = bean.equId;
                                        owerEquBean.equHead = bean.headimg;
                                        owerEquBean.equNickname = bean.nickname;
                                        owerEquBean.tel = bean.tel;
                                        owerEquBean.identifier = bean.identifier;

                                        AppPageDispatch.beginDeviceInformation(getContext(),owerEquBean);
                                    }
                                }
                            });
                    // Only tv_limit and tv_all report child clicks, and they are visible only on
                    // type 1 rows.
                    equ_friend_list_BaseViewHolder.setItemChildViewClickListener(R.id.tv_limit,R.id.tv_all);
                }
                return equ_friend_list_BaseViewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the row at mDividerPosition gets type 1; while it is -1 no position
                // matches, and every row uses the normal layout.
                return position == mDividerPosition ? 1 : 0;
            }

        };
    }


    //有数据返回
    public void setListData(ChildEquListBean req) {
        // Ends the page state before the null check, so a null response still closes the refresh
        // or load-more state.
        mRefreshRecyclerView.endPage();
        if (req == null || req.list == null) {
            return;
        }
        int pageSize = req.list.size();
        // Insert an empty placeholder before the first type-2 entry to act as a divider
        if (mDividerPosition == -1) {
            for (ChildEquListBean.ChildEquBean temp : req.list) {
                if (temp.type == 2) {
                    int index = req.list.indexOf(temp);
                    // The index is made absolute by adding the rows of earlier pages: on page 2
                    // with mPageSize 10 and the first type-2 entry at index 3, mDividerPosition
                    // becomes 3 + 10 = 13, the placeholder goes in at 3, and that entry moves to
                    // 4.
                    mDividerPosition = index + ((mPage - 1) * mPageSize);
                    req.list.add(index, new ChildEquListBean.ChildEquBean());
                    // Stops right after the insert, so the for-each loop does not continue over
                    // the list it just changed.
                    break;
                }
            }
        }
        // Page 1 replaces all rows, matching the divider reset done by the refresh action; later
        // pages are appended.
        if (mPage == 1) {
            mBaseAdapter.setData(req.list);
        } else {
            mBaseAdapter.addItems(req.list);
        }
        // Paging ends on any page whose size differs from mPageSize; the count leaves out the
        // placeholder when one was inserted.
        if (pageSize != mPageSize) {
            mRefreshRecyclerView.showNoMore();
        } else {
            // In the example above, the page returned 10 items, so pageSize stays 10 though the
            // list now holds 11, and showNextMore(2) is called.
            mRefreshRecyclerView.showNextMore(mPage);
        }
    }

    //=================================事件总线===============================

    // 刷新界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentChildEquListFragment event) {
        // Any other event type is ignored.
        if (event.getType().equals("refresh_data")) {
            loadData();
        }
    }

    //友盟推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventUmengPushMessage event) {
        if (event.getType().equals("UmengMessageHandler")) {
            // For the UmengMessageHandler type the event object is cast to PushMessageBean, and
            // only push types 5 and 8 reload this list.
            PushMessageBean pushMessageBean = (PushMessageBean) event.getObject();
            if (pushMessageBean.type == 5
                    ||pushMessageBean.type == 8) {
                loadData();
            }
        } else if (event.getType().equals("UmengNotificationClickHandler")) {
        }
    }
}
