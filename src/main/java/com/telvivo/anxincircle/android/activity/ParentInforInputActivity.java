/*
 * Supplies the base activity with a fragment made from the launching intent's extras and a fixed
 * toolbar title, and, unlike most sibling screens, sets no back icon.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.ParentInforInputFragment;

public class ParentInforInputActivity extends BaseActivity {
    @Override
    protected Fragment getFragment() {
        // The extras, or null when the intent carried none, go straight to the fragment factory.
        return ParentInforInputFragment.newInstance(getIntent().getExtras());
    }

    @Override
    protected String getToolbarTitle() {
        return "守护鼬";
    }
}
