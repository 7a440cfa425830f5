/*
 * Shows the paged list of push messages. The RefreshRecyclerView's refresh and load-more actions
 * store the requested page in mPage and ask the appointer for it. setListData then asks the
 * appointer to mark each unread message read, replaces or extends the rows, and tells the view
 * whether another page follows. Deletion goes through a confirm dialog opened by a long press or
 * by tapping a message with isEffective 2; confirming sends the delete, and deleteMessageSuccess
 * removes the row. The fragment listens on the default EventBus from onCreate to onDestroy and
 * reloads on push messages.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.event.EventUmengPushMessage;
import com.telvivo.anxincircle.android.fragment.appointer.MessageListPushAppointer;
import com.telvivo.anxincircle.android.model.MsgListBean;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListPushFragment extends BaseFragment {
    private MessageListPushAppointer appointer = new MessageListPushAppointer(this);
    private RecyclerView mRecyclerView;
    /**
     * Sent with every request and compared with the returned count to detect the last page.
     */
    private int mPageSize = 10;
    /**
     * Page of the latest request, set by the refresh or load-more action; 1 means the rows are
     * replaced rather than appended to.
     */
    private int mPage;
    private RefreshRecyclerView mRefreshRecyclerView;
    private BaseAdapter mBaseAdapter;

    public MessageListPushFragment() {
    }

    public static MessageListPushFragment newInstance() {
        return new MessageListPushFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscriber method below receives events
        // only during the fragment's lifetime.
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
        ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false);
        return super.onCreateView(inflater, parent, savedInstanceState);
    }


    @Override
    protected void initView(View view) {
        mRefreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        // Top padding with clipToPadding off leaves an 8dp gap above the first row that scrolls
        // away with the content.
        mRecyclerView.setPadding(0,getContext().getResources().getDimensionPixelOffset(R.dimen.height_8dp),0,0);
        mRecyclerView.setClipToPadding(false);
        // Both actions behave the same; mPage must be set before the request so setListData can
        // tell a first page from a later one.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                appointer.user_findMsgList(mPage, mPageSize);
            }
        });
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                appointer.user_findMsgList(mPage, mPageSize);
            }
        });

        // The adapter must exist before it is attached and before its item decoration is read.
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
        mBaseAdapter = new BaseAdapter<MsgListBean.MsgBean>(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, final int viewType) {
                BaseViewHolder baseViewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_message_list_common, parent, false),

                        new BaseViewHolder.Callbacks2() {
                            @Override
                            public void bind(BaseViewHolder holder, Object o) {
                                final MsgListBean.MsgBean bean = (MsgListBean.MsgBean) o;
                                ImageView img_logo = (ImageView) holder.getView(R.id.img_logo);
                                // Types up to 4 get one icon and higher types the other.
                                if(bean.type <= 4){
                                    img_logo.setImageResource(R.drawable.xiaoxi_32x);
                                }else{
                                    img_logo.setImageResource(R.drawable.xiaoxi_42x);
                                }
                                holder.setText(R.id.tv_title,bean.title);
                                holder.setText(R.id.tv_content,bean.content);
                                holder.setText(R.id.tv_time, DateUtil.getReleaseTime(DateUtil.StrToDate2(bean.createTime)) );
                                // The listener receives viewType, which equals this row's adapter
                                // position because getItemViewType returns the position; that
                                // value goes to the delete request.
                                holder.getView(R.id.topicItem).setOnLongClickListener(new MOnLongClick(bean, viewType));

                            }

                            @Override
                            public void onItemClick(BaseViewHolder holder, View item, int position) {
                                // The message is read from the adapter's current data at the
                                // clicked position, not from the bean captured in bind.
                                MsgListBean.MsgBean bean = getData().get(position);
                                // A message with isEffective 2 is not opened; tapping it offers
                                // deletion instead.
                                if(bean.isEffective == 2){
                                    deleteMessageAlertDialog(position,bean.msgId + "");
                                }else{
                                    //进入看详细信息
                                    AppPageDispatch.beginPushMessageInfo(getContext(),bean.msgId + "");
                                }
                            }
                        });
                baseViewHolder.setItemChildViewClickListener(R.id.btn_binding);
                return baseViewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position gives every row its own view type, so getViewHolder gets
                // the position as viewType and holders are only reused for the same position.
                return position;
            }

        };
    }

    public class MOnLongClick implements View.OnLongClickListener{
        MsgListBean.MsgBean bean;
        int position;

        public MOnLongClick(MsgListBean.MsgBean bean,int position) {
            this.bean = bean;
            this.position = position;
        }
        @Override
        public boolean onLongClick(View v) {
            deleteMessageAlertDialog(position,bean.msgId + "");
            // Returning false leaves the long press unconsumed, so the view's normal click
            // handling is not suppressed by it.
            return false;
        }
    };

    //数据返回
    public void setListData(MsgListBean resp){
        // Ends the refresh or load-more state before the early return, so a null response still
        // closes it.
        mRefreshRecyclerView.endPage();
        // A null response or list leaves the rows and the paging footer unchanged.
        if(resp == null || resp.list == null){
            return;
        }
        // Each message whose isRead is not 1 triggers its own mark-read request; a page of 10
        // unread messages sends 10 requests.
        for(MsgListBean.MsgBean msg: resp.list){//改为已读
            if (msg.isRead != 1){
                appointer.user_editMsg(msg.msgId + "");
            }
        }
        if(mPage == 1){
            mBaseAdapter.setData(resp.list);
        }else{
            mBaseAdapter.addItems(resp.list);
        }
        // A short page ends paging: with mPageSize 10, a page 3 response of 7 items calls
        // showNoMore, while 10 items calls showNextMore(3); an empty page also counts as short.
        if(resp.list.size() != mPageSize){
            mRefreshRecyclerView.showNoMore();
        }else{
            mRefreshRecyclerView.showNextMore(mPage);
        }
    }
    // ================================ dialogHandler ==============================================================================
    //删除消息成功
    public void deleteMessageSuccess(int position){
        // Removes the row at the given adapter position from the adapter's data.
        mBaseAdapter.removeData(position);
    }

    public void deleteMessageAlertDialog(final int position , final String msgID){
        // The title is set in onShow, once the dialog's views exist.
        BaseDialog baseDialog = new MessageTwoAlertDialog();
        baseDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((TextView) Views.find(((Dialog) dialog), R.id.tv_title))
                        .setText("确定删除消息！");
            }
        });
        baseDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                int id = view.getId();
                // Only a click on ok_btn sends the delete request with the row position and
                // message id; other buttons send nothing.
                if(id == R.id.ok_btn){
                    appointer.user_delMsg(position,msgID);
                }
            }
        });
        // Shown through the child fragment manager with no tag.
        baseDialog.show(getChildFragmentManager(), null);
    }

    //================================UMENG事件===============================
    //友盟推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventUmengPushMessage event){
        // Only the UmengMessageHandler type reloads; a notification-click event is accepted and
        // ignored.
        if(event.getType().equals("UmengMessageHandler")){
            loadData();
        }else if(event.getType().equals("UmengNotificationClickHandler")){
        }
    }
}
