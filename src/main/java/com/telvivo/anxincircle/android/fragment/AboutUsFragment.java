/*
 * Shows a static about page. onCreateView inflates the layout and hands it to BaseFragment,
 * initView looks up the two text views, and loadData fills them with a fixed introduction and the
 * app version. loadData uses the fields that initView sets, so it only works after initView has
 * run.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.Views;

public class AboutUsFragment extends BaseFragment {


    private TextView tv_info,tv_version;

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // The inflated view is passed as the container argument, so the layout root must be a
        // ViewGroup or the cast throws ClassCastException.
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        tv_info= Views.find(view,R.id.tv_info);
        tv_version= Views.find(view,R.id.tv_version);
    }

    @Override
    public void loadData() {

        tv_info.setText("公司简介：示例科技是一家以用心改善生活为理念，以科技创新为根基，以市场为导向的科技型公司。公司旨在通过先进的技术将儿童定位在安全距离范围内的方法，来解决父母带娃外出心情比较紧张，不能放松的状态。从而提高儿童安全系数，并把家长从紧张状态中解放出来。");
        tv_version.setText(DeviceUtil.getAppVersion(getBaseActivity()));

    }
}
