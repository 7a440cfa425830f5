/*
 * Supplies the base activity with a role-choice fragment and a toolbar title, sets no back icon,
 * and logs a debug line after the default back handling.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.RoleChoiceFragment;
import com.telvivo.anxincircle.android.utils.LogUtil;

public class RoleChoiceActivity extends BaseActivity {
    @Override
    protected Fragment getFragment() {
        return RoleChoiceFragment.newInstance();
    }


    @Override
    public void onBackPressed() {
        // Default back handling runs first; the log line only records that it happened.
        super.onBackPressed();
        LogUtil.LogD("onBackPressed");
    }

    @Override
    protected String getToolbarTitle() {
        return "身份选择";
    }
}
