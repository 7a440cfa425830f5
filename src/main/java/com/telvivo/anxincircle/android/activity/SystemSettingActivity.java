/*
 * Supplies the base activity with the settings fragment and a fixed toolbar title.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.SystemSettingFragment;

public class SystemSettingActivity extends BaseActivity {
    @Override
    protected Fragment getFragment() {
        return SystemSettingFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        // The back icon is switched on inside the title hook, so it depends on that hook being
        // called.
        super.setBackNavigationIcon();
        return "系统设置";
    }
}
