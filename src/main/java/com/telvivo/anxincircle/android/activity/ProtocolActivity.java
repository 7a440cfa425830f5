/*
 * Supplies the base activity with the protocol fragment and a fixed toolbar title.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.ProtocolFragment;

public class ProtocolActivity extends BaseActivity {

    @Override
    protected Fragment getFragment() {
        return ProtocolFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        // The back icon is switched on inside the title hook, so it depends on that hook being
        // called.
        super.setBackNavigationIcon();
        return "用户协议隐私协议";
    }
}
