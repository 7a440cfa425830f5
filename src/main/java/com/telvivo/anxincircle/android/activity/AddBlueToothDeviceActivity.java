/*
 * Chooses which page BaseActivity hosts from a boolean extra, then sets the title and back arrow.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.AddBlueToothDeviceListFragment;
import com.telvivo.anxincircle.android.fragment.AddBlueToothDeviceMatchFragment;

/**
 * Hosts the device match step when "key_matching_bluetooth" is set, else the scanned device list.
 */
public class AddBlueToothDeviceActivity extends BaseActivity {

    @Override
    protected Fragment getFragment() {
        // A missing extra counts as false, so the list page is the default; the choice is made
        // again each time BaseActivity.onCreate runs.
        if (getIntent().getBooleanExtra(Keys.ParamKey.KEY_MATCHING_BLUETOOTH, false)) {
            return AddBlueToothDeviceMatchFragment.newInstance();
        }
        return AddBlueToothDeviceListFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        super.setBackNavigationIcon();
        return "附近的安心圈";
    }
}
