/*
 * Searches users by a phone number typed into a toolbar search field and lists the matches page by
 * page, with pull-to-refresh and load-more both going through the appointer's user_searchUser.
 * Tapping someone who is already a friend fills the shared F.mMsgInfoBean with that person and
 * opens the entrust-equipment flow. Tapping anyone else remembers that person in mFriendBean and
 * offers a friend request. Push events arrive over EventBus; when the request made from this
 * screen is accepted, the entrust flow continues with that person, and a refusal or ignore shows a
 * dialog. F.mMsgInfoBean must be set before this screen opens and is cleared when it is destroyed.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.event.EventUmengPushMessage;
import com.telvivo.anxincircle.android.fragment.appointer.SearchParentFriendListAppointer;
import com.telvivo.anxincircle.android.model.FriendListBean;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.model.PushMessageBean;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;
import com.telvivo.anxincircle.android.widget.SearchEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchParentFriendListFragment extends BaseFragment {
    private SearchEditText searchEditText;

    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private BaseAdapter mBaseAdapter;

    /**
     * The appointer keeps a reference to this fragment, which it gets at field initialisation.
     */
    private SearchParentFriendListAppointer appoint = new SearchParentFriendListAppointer(this);

    /**
     * The page of the list being loaded; setListData uses it to decide between replacing and
     * appending rows.
     */
    private int mPage;
    /**
     * Also the full-page size: a shorter result means there is nothing more to load.
     */
    private int mPageSize = 10;
    /**
     * Set only when a non-friend is tapped; push events use it to tell whether the friend request
     * came from this screen.
     */
    private FriendListBean.FriendBean mFriendBean;//申请好友

    public static SearchParentFriendListFragment newInstance() {
        SearchParentFriendListFragment fragment = new SearchParentFriendListFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The shared message bean is cleared here, so the entrust flow has to set it again before
        // this screen is used another time.
        F.mMsgInfoBean = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        getBaseActivity().setToolBarTitle("");
        // The toolbar's custom view serves as the search field, and its text is read on each
        // refresh and load-more.
        searchEditText = (SearchEditText) getBaseActivity().setToolBarCustomView(R.layout.item_search_editview);
        searchEditText.requestFocus();//获取焦点
        searchEditText.setHint("请输入手机号查找您的好友");
        mRefreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        // Top padding with clipToPadding off lets the first row start 8dp down while rows still
        // scroll through that space.
        mRecyclerView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.height_8dp), 0, 0);
        mRecyclerView.setClipToPadding(false);

        // Refresh and load-more differ only in the page they are given; both record it in mPage
        // before querying with the current search text.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int startPage) {
                mPage = startPage;
                appoint.user_searchUser(searchEditText.getText().toString(), mPage, mPageSize);
            }
        });
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int startPage) {
                mPage = startPage;
                appoint.user_searchUser(searchEditText.getText().toString(), mPage, mPageSize);
            }
        });

        initAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initAdapter() {
        // Rows are FriendBean objects; bind ignores any other model type.
        mBaseAdapter = new BaseAdapter<Object>(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_equ_friend_list_common, parent, false),
                        new BaseViewHolder.Callbacks2() {
                            @Override
                            public void bind(BaseViewHolder holder, Object model) {
                                if (!(model instanceof FriendListBean.FriendBean)) {
                                    return;
                                }
                                FriendListBean.FriendBean bean = (FriendListBean.FriendBean) model;
                                holder.setNetImage(R.id.img_logo, bean.headimg);
                                holder.setText(R.id.tv_content, bean.tel);
                                holder.getView(R.id.tv_limit).setVisibility(View.GONE);
                                holder.getView(R.id.tv_all).setVisibility(View.GONE);
                                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                                tv_title.setText(bean.realname);
                                // isFriend == 1 adds a second drawable at the end of the title,
                                // marking existing friends.
                                if (bean.isFriend == 1) {
                                    tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx, 0, R.drawable.bg_you2x, 0);
                                } else {
                                    tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mingcheng2xx, 0, 0, 0);
                                }

                            }

                            @Override
                            public void onItemClick(BaseViewHolder holder, View view, int position) {
                                // The tapped row decides the branch: a non-friend is stored and
                                // offered a friend request, a friend goes straight to entrusting
                                // equipment.
                                FriendListBean.FriendBean bean = (FriendListBean.FriendBean) getData().get(position);
                                if (bean.isFriend != 1) {
                                    mFriendBean = bean;
                                    // userId is turned into a String for the request dialog.
                                    showAddFriendAlertDialog(bean.userId + "");//申请为好友
                                    return;
                                }
                                beginEntrustEquipment(bean);//开始寄托设备

                            }
                        });
                holder.setItemChildViewClickListener(R.id.tv_limit);
                return holder;
            }

            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // One 1dp gap under each row.
                outRect.set(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.height_1dp));
            }

            @Override
            public int getItemViewType(int position) {
                // Each position gets its own view type, so RecyclerView reuses a holder only for
                // the same position.
                return position;
            }
        };
    }

    /**
     * 开始寄托设备
     *
     * @param bean 好友信息
     */

    public void beginEntrustEquipment(FriendListBean.FriendBean bean) {
        // Without a message bean prepared by an earlier screen, there is nothing to fill in, and
        // the page just closes.
        if (F.mMsgInfoBean == null) {
            getActivity().finish();
            return;
        }

        // The shared bean is changed in place with type 0, the chosen user's head image, id and
        // name, and the new-friend flag, then passed on to the entrust screen.
        F.mMsgInfoBean.type = 0;
        F.mMsgInfoBean.otherUserHead = bean.headimg;
        F.mMsgInfoBean.otherUserId = bean.userId;
        F.mMsgInfoBean.otherUserName = bean.realname;
        F.mMsgInfoBean.isNewFriend = true;
        AppPageDispatch.beginParentEntrustRequestEquipmentManager(getContext(), F.mMsgInfoBean);
        getActivity().finish();
    }

    /**
     * 申请好友
     *
     * @param userId 用户id
     */
    public void showAddFriendAlertDialog(String userId) {
        MessageTwoAlertDialog dialog = new MessageTwoAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog dim = (Dialog) dialog;
                TextView tv_title = Views.find(dim, R.id.tv_title);
                tv_title.setText("他还不是您的好友，请添加为您的好友");
                Button button = Views.find(dim, R.id.cancel_btn);
                button.setTextColor(getContext().getResources().getColorStateList(R.color.colorTextGray));
                Button ok_btn = Views.find(dim, R.id.ok_btn);
                ok_btn.setTextColor(getContext().getResources().getColorStateList(R.color.colorPrimaryDark));

            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int type) {
                switch (view.getId()) {
                    case R.id.ok_btn:
                        // Only the OK button sends the friend request; cancel just closes the
                        // dialog.
                        appoint.user_applyFriend(userId);
                        break;
                }
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * 搜索框
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // An empty field only shows a toast; otherwise the refresh indicator is shown, and
                // no search call is made here directly.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    mRefreshRecyclerView.showSwipeRefresh();
                } else {
                    showToast("请输入手机号");
                }
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void loadData() {
    }

    public void setListData(List<FriendListBean.FriendBean> datas) {
        // endPage runs before the null check, so a failed load still ends the loading state.
        mRefreshRecyclerView.endPage();
        if (datas == null) {
            return;
        }
        // Page 1 replaces the list and later pages append. For example, 10 results on page 2 call
        // showNextMore(2), while 7 results call showNoMore.
        if (mPage == 1) {
            mBaseAdapter.setData(datas);
        } else {
            mBaseAdapter.addItems(datas);
        }
        if (datas.size() != mPageSize) {
            mRefreshRecyclerView.showNoMore();
        } else {
            mRefreshRecyclerView.showNextMore(mPage);
        }
    }

    /**
     * Only confirms the request; nothing changes in the list.
     */
    public void applyFriendSuccess() {
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog dim = (Dialog) dialog;
                TextView tv_title = Views.find(dim, R.id.tv_title);
                tv_title.setText("好友申请成功！");
            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int type) {
                switch (view.getId()) {

                    case R.id.ok_btn:
                        break;
                }
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Shows msg in a single-button dialog whose OK only closes it.
     */
    public void alertOneDialog(final String msg) {

        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog dim = (Dialog) dialog;
                TextView tv_title = Views.find(dim, R.id.tv_title);
                tv_title.setText(msg);
            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int type) {
                switch (view.getId()) {

                    case R.id.ok_btn:
                        break;
                }
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventUmengPushMessage event) {
        // Push types 2, 3 and 4 reload the search results. While a request from this screen is
        // pending, the message is also opened by its msgId.
        if (event.getType().equals("UmengMessageHandler")) {//3 收到好友申请
            PushMessageBean bean = (PushMessageBean) event.getObject();
            if (bean.type == 2 || bean.type == 3 || bean.type == 4) {
                mRefreshRecyclerView.showSwipeRefresh();
                if (mFriendBean != null) {//正在等待申请
                    AppPageDispatch.beginPushMessageInfo(getContext(), bean.msgId);
                }
            }

        } else if (event.getType().equals("UmengNotificationClickHandler")) {//点击通知栏
        } else if (event.getType().equals("UmengMessageDetail")) {
            // The opened message's type decides the outcome: 2 accepted, 3 refused, 4 ignored.
            MsgInfoBean bean = (MsgInfoBean) event.getObject();
            if (bean.type == 2) {//同意添加
                // Only the acceptance of the friend asked from this screen continues the flow.
                if (mFriendBean != null && mFriendBean.userId == bean.otherUserId) {//开始寄养设备
                    beginEntrustEquipment(mFriendBean);
                }
            } else if (bean.type == 3) {//拒绝添加
                // Refusal and ignore only report the other user's name; mFriendBean is kept.
                alertOneDialog(bean.otherUserName + "拒绝了您的好友请求");
            } else if (bean.type == 4) {//  忽略请求
                alertOneDialog(bean.otherUserName + "忽略了您的好友请求");
            }
        }
    }
}
