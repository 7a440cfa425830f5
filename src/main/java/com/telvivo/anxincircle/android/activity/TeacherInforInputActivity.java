/*
 * Supplies the base activity with the teacher details fragment and a fixed toolbar title.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.TeacherInforInputFragment;

public class TeacherInforInputActivity extends BaseActivity {
    @Override
    protected Fragment getFragment() {
        return TeacherInforInputFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        // The back icon is set as a side effect of the title lookup, so it appears only if the
        // base activity calls this hook.
        super.setBackNavigationIcon();

        return "老师填写信息";
    }
}
