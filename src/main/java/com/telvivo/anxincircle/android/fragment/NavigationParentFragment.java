/*
 * Hosts the parent-side navigation: a RadioGroup of three tabs drives a ViewPager of home, data
 * and settings pages. Each tab change also sets the toolbar title and visibility. It keeps
 * AlarmScreenLockActivity.isForeground true only while the home tab is selected and the fragment
 * is resumed. From onCreate to onDestroy it listens on EventBus to jump back to the home tab or to
 * open the welcome page on logout. Its options menu carries a message action with a badge.
 */
package com.telvivo.anxincircle.android.fragment;

import android.content.DialogInterface;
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
import com.telvivo.anxincircle.android.activity.AlarmScreenLockActivity;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.dialog.PermisssionAlertDialog;
import com.telvivo.anxincircle.android.event.EventLoginStatus;
import com.telvivo.anxincircle.android.event.EventNavigationParentFragment;
import com.telvivo.anxincircle.android.menu.BadgeActionProvider;
import com.telvivo.anxincircle.android.utils.Views;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 家长端
 */
public class NavigationParentFragment extends BaseFragment {

    private ViewPager mViewPager;
    private RadioGroup mGroup;


    /**
     * Assigned in onCreateOptionsMenu and null until the menu is first built.
     */
    private BadgeActionProvider mActionProvider;

    /**
     * Badge state that is applied each time the options menu is rebuilt.
     */
    private boolean hasNewMsg;

    public static NavigationParentFragment newInstance() {
        return new NavigationParentFragment();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Asks for the options menu, but every branch of the tab listener in initView turns it off
        // again.
        setHasOptionsMenu(true);


    }
    @Override
    public void onResume() {
        super.onResume();
        // Reads mGroup, so this relies on initView having run. The flag is raised only when
        // resuming on the home tab, matching what the tab listener does.
        if(mGroup.getCheckedRadioButtonId()==R.id.rb_home){
            AlarmScreenLockActivity.isForeground = true;
        }
    }

    @Override
    public void onPause() {
        // Cleared before super, so the flag is already false while the fragment pauses, whatever
        // tab is shown.
        AlarmScreenLockActivity.isForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_navigation_parent, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        mViewPager = Views.find(v,R.id.viewPager);
        mGroup = Views.find(v,R.id.group);

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        // With three pages, a limit of 2 keeps both off-screen pages alive, so switching tabs
        // never has to recreate a page fragment.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        // The tab index is the checked button's position among the group's children, so the
        // buttons must be direct children in page order. That same index is used as the ViewPager
        // page.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int index = group.indexOfChild(group.findViewById(checkedId));

                // Reset first, so only the home branch leaves the flag set and the data and
                // settings tabs end with it false.
                AlarmScreenLockActivity.isForeground = false;

                switch (index){
                    case 0:
                        getBaseActivity().setToolBarTitle("首页");
                        getBaseActivity().getToolbar().setVisibility(View.VISIBLE);
                        setHasOptionsMenu(false);
                        AlarmScreenLockActivity.isForeground = true;
                        break;
                    case 1:
                        getBaseActivity().setToolBarTitle("数据");
                        // The data tab hides the toolbar, and the home and settings tabs show it
                        // again.
                        getBaseActivity().getToolbar().setVisibility(View.GONE);
                        setHasOptionsMenu(false);
                        break;
                    case 2:
                        getBaseActivity().setToolBarTitle("设置");
                        getBaseActivity().getToolbar().setVisibility(View.VISIBLE);
                        setHasOptionsMenu(false);
                        break;
                }
                // Switches the page without animation, so the pager follows the radio selection
                // directly.
                mViewPager.setCurrentItem(index,false);
            }
        });
        // Selects the home tab. If this changes the selection, the listener sets the title, the
        // toolbar and the foreground flag.
        mGroup.check(R.id.rb_home);
    }


    /**
     * Maps positions 0, 1 and 2 to the home, data and settings pages. The settings page is created
     * with false here, while the teacher navigation passes true.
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
                    fragment = NaviParentHome2Fragment.newInstance();

                    break;
                case 1:
                    fragment = NaviParentDatasFragment.newInstance();
                    break;
                case 2:
                    fragment = NaviSettingHomeFragment.newInstance(false);
                    break;
                default:
                    fragment = NaviParentHomeFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the message menu each time it is built, wires the action to the parent message
        // list and reapplies the stored badge state.
        inflater.inflate(R.menu.menu_message, menu);
        MenuItem menuItem = menu.findItem(R.id.action_msg);
        mActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(menuItem);
        mActionProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show message
                AppPageDispatch.beginMessageListParent(getContext());
            }
        });

        mActionProvider.setNewMsg(hasNewMsg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    /**
     * Shows the permission alert. Its cancel button opens the app's system settings page, and
     * other buttons get no action here.
     */
    public void showPermissionAlertDialog() {
        final PermisssionAlertDialog alertDialog = new PermisssionAlertDialog();

        alertDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int position) {
                switch (view.getId()) {
                    case R.id.cancel_btn:
                        AppPageDispatch.beginAppSetting(getBaseActivity());
                        break;
                }
            }
        });
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Runs on the main thread. Only switch_home_page acts: checking the home tab runs the tab
     * listener and moves the pager back to page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNavigationParentFragment event) {
        if (event.getType().equals("message_new_state")) {

        }else if(event.getType().equals("switch_home_page")){
            mGroup.check(R.id.rb_home);
        }
    }


    /**
     * On logout the welcome page is opened from the hosting activity. Login events cause no action
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventLoginStatus event) {

        if (event.getType().equals("login")) {



        } else if (event.getType().equals("logout")) {
            AppPageDispatch.beginWelcome(getBaseActivity());
        }
    }
    @Override
    public void loadData() {

    }
}
