/*
 * Gives BaseActivity the add-slave page and keeps that instance so the back key can reach it.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.AddBleDeviceSlaveFragment;

/**
 * Hosts AddBleDeviceSlaveFragment, which reads the "key_mac" extra from this activity's intent.
 * Back lets the fragment drop a slave that was not bound yet.
 */
public class AddBleDeviceSlaveActivity extends BaseActivity {

    private AddBleDeviceSlaveFragment mFragment;

    @Override
    protected Fragment getFragment() {
        // BaseActivity.onCreate calls getFragment, so this field is non-null once the page is
        // created.
        mFragment = AddBleDeviceSlaveFragment.newInstance();
        return mFragment;
    }

    @Override
    protected String getToolbarTitle() {
        super.setBackNavigationIcon();
        return "添加子机";
    }

    @Override
    public void onBackPressed() {
        // The fragment is told first, while the page still exists; super then closes the page as
        // usual.
        mFragment.onBackPressed();
        super.onBackPressed();
    }
}
