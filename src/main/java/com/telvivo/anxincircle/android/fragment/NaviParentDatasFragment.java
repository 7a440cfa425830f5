/*
 * Hosts a two-page pager for distance and step counting, switched by a radio group, plus a sync
 * button. The button starts a distance or step sync through SycnDataService, depending on which
 * tab is checked. It then shows progress and, after 25 seconds, hides the progress and the sync
 * indicator. A showSycn EventBus message makes that indicator visible. sycnStepData and
 * sycnDistanceData each run one BLE record transaction on a connected device and show any error as
 * a toast.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionRecordDistanceNum;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionRecordStepNum;
import com.telvivo.anxincircle.android.event.EventNaviParentDatasFragment;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.service.SycnDataService;
import com.telvivo.anxincircle.android.utils.Views;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据界面
 */
public class NaviParentDatasFragment extends BaseFragment {


    /**
     * The sync indicator. loadData and the 25-second timer hide it, and the showSycn event shows
     * it.
     */
    private ImageView img_sycn_show;

    public static NaviParentDatasFragment newInstance() {
        NaviParentDatasFragment fragment = new NaviParentDatasFragment();
        return fragment;
    }

    /**
     * Must stay equal to the length of TABNAMES and to the two branches in
     * ViewPagerAdapter.getItem.
     */
    private static final int PAGE_COUNT = 2;
    private static final String[] TABNAMES = {"距离", "计步"};
    private ViewPager viewpager_content;

    private RadioGroup rg_data;


    private RadioButton rb_left, rb_right;

    /**
     * Created together with the fragment. The sync button delegates both kinds of sync to it.
     */
    private SycnDataService mSycnDataService = new SycnDataService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_navi_parent_datas, container, false);
        return super.onCreateView(inflater, (ViewGroup) fragmentView, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void initView(View rootView) {

        rb_left = Views.find(rootView, R.id.rb_left);
        rb_right = Views.find(rootView, R.id.rb_right);

        viewpager_content = (ViewPager) rootView.findViewById(R.id.viewpager_content);
        viewpager_content.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // A limit of 1 keeps the neighbouring page alive, so with only two pages neither page is
        // destroyed when switching tabs.
        viewpager_content.setOffscreenPageLimit(1);

        rg_data = Views.find(rootView, R.id.rg_data);
        // The left tab and page 0 are set before the listener is attached, so this first check
        // does not trigger a page change.
        rg_data.check(R.id.rb_left);

        viewpager_content.setCurrentItem(0, false);
        rg_data.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the checked button's index among the group's children as the page number.
                // The button order in the layout must therefore match the page order.
                int pos = group.indexOfChild(group.findViewById(checkedId));
                viewpager_content.setCurrentItem(pos, false);
            }
        });
        Views.find(rootView, R.id.tv_sycn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Syncs distance when the left tab is checked and steps otherwise.
                if (rb_left.isChecked()) {
                    if (mSycnDataService == null) {
                        return;
                    }
                    mSycnDataService.sycnDistanceDevices();
                }else{
                    if (mSycnDataService == null) {
                        return;
                    }
                    mSycnDataService.sycnStepDevices();
                }
                //更新ui
                showProgress();

                // Progress is cleared by a fixed 25-second timer, not by sync completion.
                rb_left.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_sycn_show.setVisibility(View.INVISIBLE);
                        dismissProgress();
                    }
                },25000);
            }
        });
        // This is looked up after the click listener is set. That order works because the listener
        // only reads it inside the delayed task.
        img_sycn_show = Views.find(rootView, R.id.img_sycn_show);
    }


    @Override
    public void loadData() {
        img_sycn_show.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs a step-record transaction against one device looked up by a fixed id. It starts only if
     * that device is connected, and only errors are surfaced, as a toast.
     */
    public void sycnStepData() {
        BleEquipDevice equipDevice = BleEquipService.getBleEquipDeviceById("76a6d7e15fc6");
        ActionRecordStepNum recordStepNum = new ActionRecordStepNum(equipDevice, new OnTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onError(String errcode, String errmsg) {
                showToast(errmsg);
            }

            @Override
            public void onResponse(int action, Object data) {
            }
        });

        if (equipDevice.isConnect()) {
            recordStepNum.start();
        }
    }

    /**
     * Uses the second entry of the BLE device list. It returns quietly when the list is null or
     * has fewer than two devices, and starts the distance-record transaction only when that device
     * is connected.
     */
    public void sycnDistanceData() {
        List<BleEquipDevice> equipDeviceList = BleEquipService.getBleEquipList();
        if (equipDeviceList == null) {
            return;
        }
        if (equipDeviceList.size() < 2) {
            return;
        }
        BleEquipDevice equipDevice = equipDeviceList.get(1);
        ActionRecordDistanceNum recordDistanceNum = new ActionRecordDistanceNum(equipDevice, new OnTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onError(String errcode, String errmsg) {
                showToast(errmsg);
            }

            @Override
            public void onResponse(int action, Object data) {
            }
        });

        if (equipDevice.isConnect()) {
            recordDistanceNum.start();
        }
    }

    /**
     * Only the showSycn type is handled here. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentDatasFragment messageEvent) {
        if (messageEvent.getType().equals("showSycn")) {
            img_sycn_show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the child fragment manager. FragmentPagerAdapter calls getItem only for a page that
     * manager does not already hold, and otherwise reuses the existing fragment.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * 0.距离 1.计步
         */
        @Override
        public Fragment getItem(int position) {
            // Page 0 is the distance fragment and every other position is the step fragment, and
            // both are created with isTeacher false.
            if (position == 0) {
                return NaviParentDataSub12Fragment.newInstance(false);
            } else {
                return NaviParentDataSub2Fragment.newInstance(false);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABNAMES[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
