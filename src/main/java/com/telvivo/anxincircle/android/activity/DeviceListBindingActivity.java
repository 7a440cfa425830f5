/*
 * Gives BaseActivity the bound-device list page and its toolbar title, turning on the back arrow
 * while the title is asked for.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.DeviceListBindingFragment;

/**
 * Hosts DeviceListBindingFragment, which reads the "addSlave" extra from this activity's intent.
 */
public class DeviceListBindingActivity extends BaseActivity {

    @Override
    protected Fragment getFragment() {
        return DeviceListBindingFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        super.setBackNavigationIcon();
        return "已绑定设备";
    }
}
