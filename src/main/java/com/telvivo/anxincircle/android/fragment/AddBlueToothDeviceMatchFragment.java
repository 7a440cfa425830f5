/*
 * Shows the device-binding step as two sections, a password section at first and a success section
 * later. loadData switches straight to the success section and shows the add-child button only
 * when F.addMainBluetoothDevice is true. Choosing the menu's action_sure item runs bindDevice,
 * which shows progress and after a fixed 2000 ms switches to the success section and drops the
 * options menu. From the success section the user either closes the activity or opens the
 * slave-device list. Two helpers show message dialogs through the child fragment manager.
 */
package com.telvivo.anxincircle.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.utils.Views;

/**
 * 设备绑定匹配步骤
 */
public class AddBlueToothDeviceMatchFragment extends BaseFragment {

    /**
     * Only one of these two sections is visible at a time: password first, success after loadData
     * or bindDevice.
     */
    private LinearLayout ll_device_password;
    private LinearLayout ll_device_success;

    private Button btn_complete;
    /**
     * Its visibility is decided in loadData from F.addMainBluetoothDevice.
     */
    private Button btn_add_child;

    public static AddBlueToothDeviceMatchFragment newInstance() {
        return new AddBlueToothDeviceMatchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.fragment_bluetooth_device_match, container, false), savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        btn_complete = Views.find(view, R.id.btn_complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Complete simply closes the hosting activity.
                getActivity().finish();
            }
        });
        btn_add_child = Views.find(view, R.id.btn_add_child);
        btn_add_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slave-device list is opened before this activity finishes, so the new page
                // replaces it.
                AppPageDispatch.beginAddSlaveDeviceList(getContext());
                getActivity().finish();
            }
        });

        ll_device_password = Views.find(view, R.id.ll_device_password);
        ll_device_success = Views.find(view, R.id.ll_device_success);
        // Starting state; loadData switches to the success section afterwards.
        ll_device_password.setVisibility(View.VISIBLE);
        ll_device_success.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // Goes straight to the success section without waiting for bindDevice.
        getBaseActivity().setToolBarTitle("附近的安心圈");
        ll_device_password.setVisibility(View.GONE);
        ll_device_success.setVisibility(View.VISIBLE);
        // The add-child button appears only when a main device is being added.
        if (F.addMainBluetoothDevice)
            btn_add_child.setVisibility(View.VISIBLE);
        else
            btn_add_child.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_bind supplies action_sure, which onOptionsItemSelected routes to bindDevice.
        inflater.inflate(R.menu.menu_bind, menu);
    }

    /**
     * Posting on btn_complete runs the delayed step on the main thread after 2000 ms, where it
     * hides progress, restores the title, shows the success section and removes the options menu.
     */
    public void bindDevice() {
        showProgress();
        getBaseActivity().setToolBarTitle("正在加入...");
        btn_complete.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                getBaseActivity().setToolBarTitle("附近的安心圈");
                ll_device_password.setVisibility(View.GONE);
                ll_device_success.setVisibility(View.VISIBLE);
                setHasOptionsMenu(false);
            }
        }, 2000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sure) {
            bindDevice();
        }
        // Super is called even after action_sure has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown with a null tag; the listener only reads the clicked view's id.
     */
    public void showAlertDialog() {
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int position) {
                v.getId();
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Same pattern as showAlertDialog, using MessageTwoAlertDialog.
     */
    public void showAlertDialog2() {
        MessageTwoAlertDialog dialog = new MessageTwoAlertDialog();
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int position) {
                v.getId();
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }
}
