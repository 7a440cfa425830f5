/*
 * Lets a parent pick a family role, then opens parent detail input with the chosen identity's id.
 * The role labels start as six built-in strings and are replaced by the names from the identity
 * list that loadData asks the appointer for; the list comes in through setIdentityList. Tapping
 * the selector opens a popup over mRoleArray, and a pick there sets the selector text and
 * roleCheckedPos. The confirm menu item reads mIdentityList at that index. The fragment listens on
 * EventBus from onCreate to onDestroy so that a "close" event can finish its activity.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.EventParentRoleChoiceFragment;
import com.telvivo.anxincircle.android.fragment.appointer.ParentRoleChoiceAppointer;
import com.telvivo.anxincircle.android.model.IdentityListBean;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.PopupWindowUtils;
import com.telvivo.anxincircle.android.utils.Views;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentRoleChoiceFragment extends BaseFragment {

    /**
     * Constructed with this fragment; loadData starts its identity list request.
     */
    private ParentRoleChoiceAppointer appointer = new ParentRoleChoiceAppointer(this);
    private TextView tv_select;

    public static ParentRoleChoiceFragment newInstance() {
        return new ParentRoleChoiceFragment();
    }

    /**
     * Stays null until the identity list request returns a non-empty list. While it is null, both
     * the selector tap and the confirm action request it again.
     */
    public List<IdentityListBean> mIdentityList;
    /**
     * These labels are what the popup shows until a non-empty list arrives. setIdentityList then
     * replaces the whole array with the beans' names, in list order.
     */
    public String[] mRoleArray = new String[]{"爸爸","妈妈","爷爷","奶奶","外公","外婆"};
    /**
     * Index into both mRoleArray and mIdentityList. It starts at the first entry, which
     * setIdentityList also shows as the selector text.
     */
    public int roleCheckedPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the system to call onCreateOptionsMenu, which adds the confirm item.
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so close events reach the fragment for
        // its whole life, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it and is passed to BaseFragment.onCreateView
        // as its container argument.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.fragment_parent_role_choice, container, false);
        return super.onCreateView(inflater, group, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        tv_select = Views.find(v, R.id.tv_select);
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no list yet, the popup would show only built-in labels with no ids behind
                // them, so the tap asks for the list instead. A tap after the list has arrived
                // opens the popup.
                if (mIdentityList == null) {
                    loadData();
                }else {
                    showSortFilter();
                }
            }
        });
    }

    @Override
    public void loadData() {
        appointer.requestIdentityList();
    }

    /**
     * Called with the request result. A null or empty list keeps the previous labels and selector
     * text, and is kept as null so that the next tap or confirm requests it again.
     */
    public void setIdentityList(List<IdentityListBean> identityList) {
        mIdentityList = identityList == null || identityList.isEmpty() ? null : identityList;
        if (mIdentityList != null && mIdentityList.size() > 0) {
            // Example: beans named A and B give mRoleArray {"A", "B"} and selector text "A".
            List<String> list = new ArrayList<>();

            for (IdentityListBean identityListBean : identityList) {
                list.add(identityListBean.name);
            }

            String[] array = new String[list.size()];

            for (int i = 0,len = list.size(); i < len; i++) {
                array[i] = list.get(i);
            }
            mRoleArray = array;
            // tv_select must already be set, so this expects initView to have run before the
            // result arrives.
            tv_select.setText(mRoleArray[0]);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the confirm item, whose id action_sure is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_sure, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_sure) {

            if (mIdentityList != null) {
                // The id is passed as a string. roleCheckedPos is the last popup pick, or 0 if
                // none was made.
                AppPageDispatch.beginParentInforInput(getContext(), mIdentityList.get(roleCheckedPos).id + "");
            }else {
                // Confirming before the list has arrived requests it again instead of moving on.
                loadData();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSortFilter() {
        // Popup width in pixels is the screen width less the view_margin_32dp dimension. For
        // example, a 1080 px screen and a 96 px dimension give 984.
        int parentwidth = DeviceUtil.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R.dimen.view_margin_32dp);
        // Each row uses pop_item_select with the label in its ctv view, and the adapter is built
        // fresh from mRoleArray on every open.
        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.pop_item_select, R.id.ctv, mRoleArray);
        // roleCheckedPos goes to the helper as the currently checked row. A row click updates both
        // the selector text and the index that confirm later reads.
        ListPopupWindow mListPopupWindow = PopupWindowUtils.showPopupWindow(getContext(), tv_select, mArrayAdapter, parentwidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                roleCheckedPos,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tv_select.setText(mRoleArray[position]);
                        roleCheckedPos = position;
                    }
                });
        // The selector stays in the selected state while the popup is open, and the dismiss
        // listener clears it.
        tv_select.setSelected(true);
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_select.setSelected(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventParentRoleChoiceFragment event) {
        // Only the type "close" is acted on; any other type is ignored.
        if (event.getType().equals("close")) {
            getActivity().finish();
        }
    }
}
