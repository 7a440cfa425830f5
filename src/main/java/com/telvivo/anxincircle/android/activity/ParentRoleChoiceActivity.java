/*
 * Supplies the base activity with a parent-role fragment and a fixed toolbar title.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.ParentRoleChoiceFragment;

public class ParentRoleChoiceActivity extends BaseActivity {
    @Override
    protected Fragment getFragment() {
        return ParentRoleChoiceFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        // The back icon is set as a side effect of the title lookup, so it appears only if the
        // base activity calls this hook.
        super.setBackNavigationIcon();
        return "家长身份";
    }
}
