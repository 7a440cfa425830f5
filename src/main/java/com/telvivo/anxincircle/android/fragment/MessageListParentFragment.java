/*
 * Hosts a two-page tabbed screen: initView gives a ViewPager an adapter that builds the
 * push-message list at position 0 and the hardware message list elsewhere, then links a TabLayout
 * to it so each tab takes its title from TABNAMES. Once the tabs exist, setIndicator reaches the
 * TabLayout's private tab strip by reflection and resizes every tab with 55dp side margins.
 * loadData is empty here, since each page loads itself.
 */
package com.telvivo.anxincircle.android.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;

import java.lang.reflect.Field;

public class MessageListParentFragment extends BaseFragment {
    private TabLayout tab_layout;
    private ViewPager viewpager_content;

    public MessageListParentFragment() {
    }

    public static MessageListParentFragment newInstance() {
        return new MessageListParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated unattached and handed to the base class as the container
        // argument; the base class's onCreateView produces the returned view.
        ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.fragment_message_list_parent, container, false);
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        tab_layout = (TabLayout)view.findViewById(R.id.tab_layout);
        viewpager_content = (ViewPager)view.findViewById(R.id.viewpager_content);

        viewpager_content.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        tab_layout.setupWithViewPager(viewpager_content);
        // Posting defers the margin change to a later pass of the main message queue, once the tab
        // views created by setupWithViewPager are in place.
        tab_layout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tab_layout, 55, 55);
            }
        });
    }

    @Override
    public void loadData() {

    }

    //设置tablayout 下划线的margin宽度
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // mTabStrip is the private LinearLayout holding one view per tab; if the running
            // TabLayout has no field by that name, the method returns and the tabs keep their
            // default layout.
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dip values become pixels through the system display metrics; at density 2.0, 55dp gives
        // 110px, and the int cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives each tab an equal share of the strip; the margins then
            // inset each tab, and the underline drawn beneath it, on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }

    }
    //=================================ViewPager=====================================

    private final static int PAGE_COUNT = 2;
    private final static String[] TABNAMES = new String[]{"通知", "消息"};


    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            if (position ==0 ) {
                return MessageListPushFragment.newInstance();
            }else{
                return MessageListHardwareFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by position, so TABNAMES must hold at least PAGE_COUNT entries,
            // in the same order as getItem.
            return TABNAMES[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
