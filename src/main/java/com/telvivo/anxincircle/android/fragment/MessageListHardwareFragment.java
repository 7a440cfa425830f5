/*
 * Lists hardware messages stored in the local SQLite database and lets the user delete them. A
 * refresh calls getData, which loads every message through MessageUtil, replaces the adapter's
 * rows in one go and marks the list as having no more. Tapping a row opens a confirm dialog, and
 * its OK button removes the row from the adapter and deletes the message by id. Destroying the
 * fragment clears MessageUtil's has-message flag.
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

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.db.dbhelp.SqliteManager;
import com.telvivo.anxincircle.android.db.model.Message;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.MessageUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import java.util.Date;
import java.util.List;

public class MessageListHardwareFragment extends BaseFragment {

    /**
     * Set from the page number passed to both the refresh and the load-more actions.
     */
    private int mPage;
    private int mPageSize = 10;
    private BaseAdapter mBaseAdapter;
    private RecyclerView mRecyclerView;
    private RefreshRecyclerView mRefreshRecyclerView;

    public static MessageListHardwareFragment newInstance() {
        return new MessageListHardwareFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, ((ViewGroup) inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false)), savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared whenever the fragment is destroyed, whether or not any message was tapped or
        // deleted.
        MessageUtil.getInstance().setHasMsg(false);
    }

    @Override
    protected void initView(View view) {
        mRefreshRecyclerView = ((RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview));
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        // An 8dp top padding with clipping off leaves a gap above the first row, while rows can
        // still scroll through the padded area.
        mRecyclerView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.height_8dp), 0, 0);
        mRecyclerView.setClipToPadding(false);
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                getData(page);
            }
        });
        // Load-more only records the page and fetches nothing, because a refresh already loads the
        // full list.
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
            }
        });
        initAdapter();
        // initAdapter must run first: both the adapter and its item decoration come from
        // mBaseAdapter.
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initAdapter() {
        // Holders bind Message rows and open the delete dialog when a row is tapped.
        mBaseAdapter = new BaseAdapter<Object>(getActivity()) {
            @Override
            public int getItemViewType(int position) {
                // Each position is its own view type, so RecyclerView creates a holder per
                // position rather than reusing one holder across rows.
                return position;
            }

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder viewHolder = new BaseViewHolder(LayoutInflater.from(MessageListHardwareFragment.this.getActivity()).inflate(R.layout.item_message_list_common, parent, false), new BaseViewHolder.Callbacks2() {
                    @Override
                    public void onItemClick(BaseViewHolder holder, View view, int position) {
                        // The tapped position is looked up in the adapter's current data, and that
                        // position and the message id are handed to the dialog so OK can remove
                        // the same row.
                        Message data = (Message) getData().get(position);
                        deleteMessageAlertDialog(position, data.getId());
                    }

                    @Override
                    public void bind(BaseViewHolder holder, Object o) {
                        Message data = (Message) o;
                        ImageView imgLogo = (ImageView) holder.getView(R.id.img_logo);
                        // Type 1 gets one icon, and every other type value shares the second icon.
                        if (data.getType() == 1) {
                            imgLogo.setImageResource(R.drawable.xiaoxi_12x);
                        } else {
                            imgLogo.setImageResource(R.drawable.xiaoxi_22x);
                        }
                        holder.setText(R.id.tv_title, data.getTitle());
                        holder.setText(R.id.tv_content, data.getContent());
                        // create_time is wrapped in a Date and formatted by
                        // DateUtil.getReleaseTime for the time label.
                        holder.setText(R.id.tv_time, DateUtil.getReleaseTime(new Date(data.getCreate_time())));
                    }
                });
                viewHolder.setItemChildViewClickListener(R.id.btn_binding);
                return viewHolder;
            }

        };
    }

    @Override
    public void loadData() {
        // Only shows the refresh indicator here; rows are loaded by getData, which the refresh
        // action set in initView calls.
        mRefreshRecyclerView.showSwipeRefresh();
    }

    public void getData(int page) {
        // The database read answers through a callback, so the adapter is only updated once the
        // message list is delivered.
        MessageUtil.getInstance().getAllMessage(new SqliteManager.OnMessageListListener() {
            @Override
            public void callBack(List<Message> messageList) {
                // The page argument is not used. The whole list replaces the rows at once and "no
                // more" is shown right after.
                mRefreshRecyclerView.endPage();
                ((BaseAdapter) mRecyclerView.getAdapter()).setData(messageList);
                mRefreshRecyclerView.showNoMore();
            }
        });

    }

    /**
     * position and msgID are captured when the dialog is built and used later by the OK handler.
     */
    public void deleteMessageAlertDialog(final int position, final int msgID) {
        MessageTwoAlertDialog dialog = new MessageTwoAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((TextView) Views.find(((Dialog) dialog), R.id.tv_title)).setText("确定删除消息！");
            }
        });

        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int which) {
                // Only the OK button acts, and a click on any other view falls through the switch
                // and changes nothing.
                switch (v.getId()) {
                    case R.id.ok_btn:
                        // The row leaves the adapter first, and then the stored message is deleted
                        // by its id.
                        mBaseAdapter.removeData(position);
                        MessageUtil.getInstance().deleteMessage(msgID);
                        break;
                }
            }
        });
        // Shown through the child fragment manager with no tag.
        dialog.show(getChildFragmentManager(), null);
    }
}
