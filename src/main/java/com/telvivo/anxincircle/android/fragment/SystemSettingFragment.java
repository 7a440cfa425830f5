/*
 * Settings screen that routes each row tap to navigation, a push-notification toggle, cache
 * clearing or logout, and passes the network work to a SystemSettingAppointer built around this
 * fragment. loadData starts a user-info request and then adds the sizes of the activity cache
 * directory and the Keys.APP_CACHE_PATH folder into one size label. Tapping the push row does not
 * flip the switch itself. It sends the opposite state to the appointer, and the switch changes
 * only when pushEditSuccess is called. Clearing the cache and logging out each go through a fresh
 * two-button confirmation dialog whose title is filled in when it shows.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.fragment.appointer.SystemSettingAppointer;
import com.telvivo.anxincircle.android.model.InfoBean;
import com.telvivo.anxincircle.android.utils.DataCleanManager;
import com.telvivo.anxincircle.android.utils.Views;

import java.io.File;

public class SystemSettingFragment extends BaseFragment {
    /**
     * Created at field initialisation with this fragment, so it already exists before onCreateView
     * or loadData can use it.
     */
    private SystemSettingAppointer appointer = new SystemSettingAppointer(this);
    /**
     * One listener instance serves every clickable row and picks the action by view id.
     */
    private MyOnclickListener onclickListener = new MyOnclickListener();
    private Switch mSwitchNotice;
    private TextView cache_size;
    private TextView crashTv;

    public static SystemSettingFragment newInstance() {
        return new SystemSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_setting, container, false);
        // The view is inflated here with attachToRoot false and then handed to the base class in
        // place of the container.
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        Views.find(view, R.id.ll_contract_us).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_feedback).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_about_us).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_push_enable).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_protocol_1).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_protocol_2).setOnClickListener(onclickListener);
        Views.find(view, R.id.btn_submit_loginout).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_clear_cache).setOnClickListener(onclickListener);
        cache_size = Views.find(view,R.id.tv_cache_size);

        mSwitchNotice = Views.find(view, R.id.notice);
        // Starts checked until setUserInfo replaces it with the server's value.
        mSwitchNotice.setChecked(true);
    }

    @Override
    public void loadData() {
        // The user-info request is started first. The cache measurement below does not depend on
        // it.
        appointer.user_getInfo();
        //计算缓存的大小
        double size = 0;
        try {
            // If getActivity() is null or a size call throws, the catch below swallows it and the
            // label keeps its previous text.
            size = DataCleanManager.getFolderSize(getActivity().getCacheDir());
            // The label shows the sum of both folders, which is why clearing must target this same
            // path.
            size = DataCleanManager.getFolderSize(new File(Keys.APP_CACHE_PATH)) + size;
            cache_size.setText(DataCleanManager.getFormatSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_contract_us:
                    // 联系我们
                    AppPageDispatch.beginContractUs(getContext());
                    break;

                case R.id.ll_feedback:
                    AppPageDispatch.beginFeedback(getContext()); //意见反馈
                    break;

                case R.id.ll_about_us:
                    // 关于我们
                    AppPageDispatch.beginAboutUs(getContext());
                    break;

                case R.id.ll_push_enable:
                    //推送开关
                    appointer.user_editData(!mSwitchNotice.isChecked());
                    break;

                case R.id.ll_protocol_1:
                    //用户协议
                    AppPageDispatch.beginProtocolUser(getBaseActivity());
                    break;

                case R.id.ll_protocol_2:
                    //隐私协议
                    AppPageDispatch.beginProtocolPrivacy(getBaseActivity());
                    break;

                case R.id.btn_submit_loginout:
                    //登出按钮
                    showLoginOutDialog();
                    break;


                case R.id.ll_clear_cache:
                    showClearcacheAlertDialog();

                    break;

                default:
                    break;
            }
        }
    }

    public void setUserInfo(InfoBean data) {
        if (data == null) return;

        // Only the value 1 turns the switch on; any other is_push value turns it off.
        mSwitchNotice.setChecked(data.is_push == 1);

    }

    public void pushEditSuccess() {
        // Blindly inverts the current state, so two calls for a single request would put the
        // switch back where it started.
        if(mSwitchNotice.isChecked()){
            mSwitchNotice.setChecked(false);
        }else{
            mSwitchNotice.setChecked(true);
        }
    }

    public void showClearcacheAlertDialog() {

        MessageTwoAlertDialog clearCacheDialog = new MessageTwoAlertDialog();

        clearCacheDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The title is set in onShow because the dialog's view hierarchy can be looked up
                // only once it is showing.
                TextView textView = Views.find((Dialog) dialog, R.id.tv_title);
                textView.setText("确定清除缓存！");
            }
        });

        clearCacheDialog.setOnClickListener(new BaseDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View v, int id) {
                // Only the OK button acts; any other button id falls through and does nothing
                // here.
                if (v.getId() == R.id.ok_btn) {

                    DataCleanManager.cleanApplicationData(getActivity(), Keys.APP_CACHE_PATH);
                    Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT).show();
                    // The label is forced to "0KB" without measuring again, so a later loadData
                    // may show a different figure.
                    cache_size.setText("0KB");
                }
            }
        });

        // Showing through the child fragment manager ties the dialog to this fragment's lifecycle.
        // The tag is null.
        clearCacheDialog.show(getChildFragmentManager(), null);

    }

    public void showLoginOutDialog() {
        MessageTwoAlertDialog loginOutDialog = new MessageTwoAlertDialog();
        loginOutDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView textView = Views.find((Dialog) dialog, R.id.tv_title);
                textView.setText("确定注销登录！");
            }
        });

        loginOutDialog.setOnClickListener(new BaseDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View v, int id) {
                if (v.getId() == R.id.ok_btn) {

                    // Logout is left entirely to the appointer; nothing in this fragment is reset.
                    appointer.logout();
                }
            }
        });

        loginOutDialog.show(getChildFragmentManager(), null);
    }
}
