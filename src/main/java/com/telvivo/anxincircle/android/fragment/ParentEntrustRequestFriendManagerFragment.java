/*
 * Shows one incoming friend request and sends the user's answer to it. onCreate takes a
 * MsgInfoBean from the host activity's intent under "key_msginfobean", loadData fills the avatar
 * and request text from it, and the shared MyOnclickListener turns taps on the three underlined
 * actions into appointer.user_replyFriendApply calls carrying the request id. When no bean
 * arrived, mMsgInfoBean stays null, and both the display and the replies are skipped.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.fragment.appointer.ParentEntrustRequestFriendManagerAppointer;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;

import java.io.Serializable;

/**
 * desc:
 *   好友请求处理
 */

public class ParentEntrustRequestFriendManagerFragment extends BaseFragment {
    /**
     * The appointer is given this fragment, and every reply to the request goes through it.
     */
    private ParentEntrustRequestFriendManagerAppointer appointer = new ParentEntrustRequestFriendManagerAppointer(this);
    private MyOnclickListener onclickListener = new MyOnclickListener();
    private ImageView img_logo;
    private TextView tv_info;
    private TextView tv_sure;
    private TextView tv_reject;
    private TextView tv_ignore;
    /**
     * Set only in onCreate. It is null when the intent had no extra or held another type, and each
     * use checks for that.
     */
    private MsgInfoBean mMsgInfoBean;

    public static ParentEntrustRequestFriendManagerFragment newInstance() {
        ParentEntrustRequestFriendManagerFragment fragment = new ParentEntrustRequestFriendManagerFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean is read from the activity's intent, not from fragment arguments, so newInstance
        // takes no parameters and the host activity must carry the extra.
        Serializable serializableExtra = getActivity().getIntent().getSerializableExtra("key_msginfobean");
        if(serializableExtra!=null && serializableExtra instanceof MsgInfoBean){
            mMsgInfoBean = (MsgInfoBean) serializableExtra;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_parent_entrust_request_friend_manager, container,false);
        // The inflated layout is handed to the base onCreateView in the container slot, and
        // whatever that returns becomes this fragment's view.
        return super.onCreateView(inflater, inflate, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        img_logo = Views.find(rootView, R.id.img_logo);
        tv_info = Views.find(rootView, R.id.tv_info);
        // tv_info shares the listener, but its id matches no case in MyOnclickListener's switch,
        // so tapping it does nothing.
        tv_info.setOnClickListener(onclickListener);
        tv_sure = Views.find(rootView, R.id.tv_sure);
        // setFlags replaces the paint's whole flag set with the underline flag, which makes the
        // three action labels render underlined.
        tv_sure.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_sure.setOnClickListener(onclickListener);
        tv_reject = Views.find(rootView, R.id.tv_reject);
        tv_reject.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_reject.setOnClickListener(onclickListener);
        tv_ignore = Views.find(rootView, R.id.tv_ignore);
        tv_ignore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_ignore.setOnClickListener(onclickListener);
    }

    @Override
    public void loadData() {
        if(mMsgInfoBean==null){return;}
        ImageDisplayUtil.displayImage(mMsgInfoBean.otherUserHead,img_logo);
        // The sender's name is followed by a fixed Chinese sentence asking to add the user as a
        // friend. A null name prints as "null" through string concatenation.
        tv_info.setText(mMsgInfoBean.otherUserName+"请求添加您为她的好友");
    }

    /**
     * The title text is set in the show listener because the dialog's tv_title can only be looked
     * up once the dialog exists.
     */
    public void showRejectAlertDialog(){
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView tv_title = Views.find((Dialog) dialog, R.id.tv_title);
                tv_title.setText("李阿姨拒绝了您的好友请求！");
            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                switch (view.getId()){
                }
            }
        });
        dialog.show(getChildFragmentManager(),null);
    }

    public class MyOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(mMsgInfoBean==null){return;}
            // userApplyId becomes a String by concatenation with "". The second argument is the
            // reply code: 2 for accept, 3 for reject and 4 for ignore, matching the tapped label.
            switch (v.getId()){
                case R.id.tv_sure:
                    //同意
                    appointer.user_replyFriendApply(mMsgInfoBean.userApplyId+"",2);
                    break;
                case R.id.tv_reject:
                    //拒绝
                    appointer.user_replyFriendApply(mMsgInfoBean.userApplyId+"",3);
                    break;
                case R.id.tv_ignore:
                    //忽略
                    appointer.user_replyFriendApply(mMsgInfoBean.userApplyId+"",4);
                    break;
            }
        }
    }

}
