/*
 * Gives BaseActivity the add-master page and its toolbar title; the back arrow is turned on while
 * the title is asked for, before the fragment is attached.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.AddBleDeviceMasterFragment;

/**
 * Hosts AddBleDeviceMasterFragment, which reads the "key_bean" extra from this activity's intent.
 */
public class AddBleDeviceMasterActivity extends BaseActivity {

    @Override
    protected Fragment getFragment() {
        return AddBleDeviceMasterFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        super.setBackNavigationIcon();
        return "添加主机";
    }
}
