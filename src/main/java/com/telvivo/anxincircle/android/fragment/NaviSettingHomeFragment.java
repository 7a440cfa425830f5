/*
 * Settings home screen that shows the user's avatar and real name and sends each tapped row to its
 * own page. The teacher flag must come in through the arguments set by newInstance, because
 * onCreate reads it and the avatar click uses it to pick the teacher or the parent info editor.
 * loadData asks the appointer for the user info, setUserInfo shows it, and a refresh_data event
 * from the EventBus runs loadData again.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.EventNaviSettingHomeFragment;
import com.telvivo.anxincircle.android.fragment.appointer.NaviSettingHomeAppointer;
import com.telvivo.anxincircle.android.model.InfoBean;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class NaviSettingHomeFragment extends BaseFragment {

    private NaviSettingHomeAppointer appointer = new NaviSettingHomeAppointer(this);

    private MyOnclickListener onclickListener = new MyOnclickListener();

    private boolean isTeacher;
    private ImageView ll_head_img;
    private TextView tv_name;
    private InfoBean mInfoBean;

    /**
     * The flag is kept in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static NaviSettingHomeFragment newInstance(boolean isTeacher) {
        NaviSettingHomeFragment fragment = new NaviSettingHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTeacher", isTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh events are received for the
        // whole life of the fragment.
        EventBus.getDefault().register(this);
        // Relies on the arguments set by newInstance; a fragment created any other way has none to
        // read.
        isTeacher = getArguments().getBoolean("isTeacher");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_navi_setting_home, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        ll_head_img = Views.find(view, R.id.ll_head_img);
        ll_head_img.setOnClickListener(onclickListener);
        tv_name = Views.find(view, R.id.tv_name);
        Views.find(view, R.id.ll_system_setting).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_change_phone).setOnClickListener(onclickListener);
        Views.find(view, R.id.ll_link_device).setOnClickListener(onclickListener);
    }

    @Override
    public void loadData() {
        appointer.user_getInfo();
    }

    /**
     * A null result is ignored and the current avatar and name stay as they are; otherwise the
     * bean is kept and shown.
     */
    public void setUserInfo(InfoBean infoBean) {
        if (infoBean == null) {
            return;
        }
        mInfoBean = infoBean;
        ImageDisplayUtil.displayImage(mInfoBean.headimg, ll_head_img);
        tv_name.setText(mInfoBean.realname);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviSettingHomeFragment eventMessageBean) {
        // Other event types are ignored.
        if (eventMessageBean.getType().equals("refresh_data")) {
            loadData();
        }
    }

    // 加载按钮点击事件
    public class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each row opens its own page; the avatar row chooses the teacher or parent editor by
            // the flag read in onCreate.
            switch (v.getId()) {
                case R.id.ll_head_img:
                    // 详情
                    if (isTeacher) {
                        AppPageDispatch.beginTeacherInforEdit(getContext());
                    } else {
                        AppPageDispatch.beginParentInforEdit(getContext());
                    }
                    break;
                case R.id.ll_system_setting:
                    // 系统设置
                    AppPageDispatch.beginSystemSetting(getContext());
                    break;
                case R.id.ll_change_phone:
                    // 换绑手机
                    AppPageDispatch.beginChangePhone(getContext());
                    break;
                case R.id.ll_link_device:
                    // 绑定设备
                    AppPageDispatch.beginBindingDeviceList(getContext());
                    break;
            }
        }
    }
}
