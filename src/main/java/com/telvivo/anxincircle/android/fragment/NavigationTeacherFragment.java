/*
 * Hosts the teacher-side navigation: a RadioGroup of two tabs drives a ViewPager holding the
 * teacher home page and the settings page. Each tab change sets the toolbar title. Its options
 * menu adds a message action that opens the hardware message list and shows a badge. From onCreate
 * to onDestroy it listens on EventBus to refresh that badge or to jump back to the home tab.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.EventNavigationTeacherFragment;
import com.telvivo.anxincircle.android.menu.BadgeActionProvider;
import com.telvivo.anxincircle.android.utils.MessageUtil;
import com.telvivo.anxincircle.android.utils.Views;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 老师端
 */
public class NavigationTeacherFragment extends BaseFragment {

    private ViewPager mViewPager;
    private RadioGroup mGroup;

    /**
     * Read by the event handler to turn the badge red or clear it.
     */
    private BadgeActionProvider mActionProvider;

    public static NavigationTeacherFragment newInstance() {
        return new NavigationTeacherFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Makes the activity call onCreateOptionsMenu, which creates the message action and its
        // badge provider.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_navigation_teacher, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        mViewPager = Views.find(v,R.id.viewPager);
        mGroup = Views.find(v,R.id.group);

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        // No offscreen limit is set here. With only two pages, the default limit of one still
        // keeps the other page alive.
        mViewPager.setAdapter(adapter);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button's index among the group's children doubles as the page
                // number, so the buttons must be direct children in page order. Only the title
                // changes; toolbar visibility is left as it is.
                int index = group.indexOfChild(group.findViewById(checkedId));
                switch (index){
                    case 0:
                        getBaseActivity().setToolBarTitle("首页");
                        break;
                    case 1:
                        getBaseActivity().setToolBarTitle("设置");
                        break;
                }
                mViewPager.setCurrentItem(index,false);
            }
        });
        // Selects the home tab so the first page and its title match. The listener fires only if
        // this changes the selection.
        mGroup.check(R.id.rb_home);
    }


    /**
     * getCount limits positions to 0 and 1: the teacher home page and the settings page, which is
     * built with true.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                case 2:
                    fragment = NaviTeacherHomeFragment.newInstance();
                    break;
                case 1:
                    fragment = NaviSettingHomeFragment.newInstance(true);
                    break;
                default:
                    fragment = NaviTeacherHomeFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs when the activity builds its options menu, and the message action opens the
        // hardware message list.
        inflater.inflate(R.menu.menu_message, menu);
        MenuItem menuItem = menu.findItem(R.id.action_msg);
        // Stays null until the menu is created. The badge handler below skips the badge until then.
        mActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(menuItem);
        mActionProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show message
                AppPageDispatch.beginMessageListHardware(getContext());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs on the main thread. A new-message event turns the badge red when
     * MessageUtil.checkMsgLocation() returns true and clears it otherwise. switch_home_page checks
     * the home tab, which moves the pager to page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNavigationTeacherFragment event) {
        if (event.getType().equals("message_new_state")) {

            if (mActionProvider == null) {
                return;
            }
            if (MessageUtil.getInstance().checkMsgLocation()) {
                mActionProvider.setBadgeRed();
            } else {
                mActionProvider.setBadgeCancle();
            }
        } else if (event.getType().equals("switch_home_page")) {
            mGroup.check(R.id.rb_home);
        }
    }

    @Override
    public void loadData() {

    }
}
