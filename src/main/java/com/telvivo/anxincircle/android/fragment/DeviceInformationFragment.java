/*
 * Shows one bound device, either a master (type 1) or a slave, taken from the starting activity's
 * intent, and lets the user edit its data, unbind it, choose a vibration mode and set a safe
 * distance. onCreate reads the device and registers on EventBus. loadData asks the appointer for
 * details, and setEquInfoData fills the labels with them. Clicks open dialogs whose results go out
 * as Bluetooth transactions or appointer calls, and respSafeDisance and clearOwerEquSuccess update
 * the page afterwards. mOwerEquBean is read by nearly every action, and selectedWhich links the
 * loaded vibration mode to the choice dialog.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnConnectStateListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionSetSafeDistance;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionUnbindSlaveDevice;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.MessageTwoAlertDialog;
import com.telvivo.anxincircle.android.dialog.SecureDistanceEditTextDialog;
import com.telvivo.anxincircle.android.dialog.Wheel3DviewDialog;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventBlueToothDeviceResponse;
import com.telvivo.anxincircle.android.fragment.appointer.DeviceInformationAppointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquInfoBean;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.Views;
import com.cncoderx.wheelview.Wheel3DView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备信息【包括主机和子机】
 */
public class DeviceInformationFragment extends BaseFragment {

    /**
     * Device passed in under "key_ower_equest"; when it is null, loadData finishes the activity
     * and most handlers return early.
     */
    public OwerEquBean mOwerEquBean;
    /**
     * Holds the latest details; it is only assigned in setEquInfoData.
     */
    public OwerEquInfoBean mOwerEquInfoBean;
    private DeviceInformationAppointer appointer = new DeviceInformationAppointer(this);

    public static DeviceInformationFragment newInstance() {
        return new DeviceInformationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Read in onCreate, before loadData runs, so the null check there sees the intent's value.
        mOwerEquBean = (OwerEquBean) getActivity().getIntent().getSerializableExtra("key_ower_equest");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The service keeps the slave: its connection must not keep calling this closed page.
        if (mSlaveBle != null) mSlaveBle.setOnConnectStateListener(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_device_info, container, false);

        // The inflated layout is handed to BaseFragment as its container argument, and the page
        // shows whatever the base class returns.
        return super.onCreateView(inflater, (ViewGroup) root, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        Views.find(rootView, R.id.ll_modify_data).setOnClickListener(onclickListener);
        Views.find(rootView, R.id.ll_unbinding).setOnClickListener(onclickListener);
        Views.find(rootView, R.id.ll_shake_type).setOnClickListener(onclickListener);
        // The vibration row gets a listener but is hidden, so showShakeDialog cannot be reached
        // from it while the row stays GONE.
        Views.find(rootView, R.id.ll_shake_type).setVisibility(View.GONE);
        Views.find(rootView, R.id.ll_distance).setOnClickListener(onclickListener);

        // setEquInfoData, respSafeDisance and the dialogs write these labels, so they depend on
        // initView having run first.
        tv_shake_type = Views.find(rootView, R.id.tv_shake_type);
        tv_distance = Views.find(rootView, R.id.tv_distance);
    }

    @Override
    public void loadData() {

        if (mOwerEquBean == null) {
            getActivity().finish();
            return;
        }

        // Type 1 is the master, and the master page hides the safe-distance row.
        if (mOwerEquBean.type == 1) {
            Views.find(getView(), R.id.ll_distance).setVisibility(View.GONE);
        }
        // The numeric userEquId is turned into a String by concatenating it with an empty string.
        appointer.user_getOwerEquInfo(mOwerEquBean.userEquId + "", mOwerEquBean.type);
    }

    public void setEquInfoData(OwerEquInfoBean equInfoData) {
        if (equInfoData == null)
            return;

        mOwerEquInfoBean = equInfoData;

        // vibrationMode is used directly as an index into F.sharkTypes, and it also becomes the
        // preselected item in showShakeDialog.
        selectedWhich = equInfoData.vibrationMode;
        tv_shake_type.setText(F.sharkTypes[selectedWhich]);
        // Here safeDistance is a String: "15" shows "15m", while an empty value or "0" shows 静音
        // (mute).
        if (!TextUtils.isEmpty(equInfoData.safeDistance) && !equInfoData.safeDistance.equalsIgnoreCase("0")) {
            tv_distance.setText(equInfoData.safeDistance + "m");
        } else {
            tv_distance.setText("静音");
        }

    }

    public class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_modify_data://修改信息
                    if (mOwerEquBean == null)
                        return;

                    AppPageDispatch.beginDeviceModifyData(getContext(), mOwerEquBean);
                    break;
                case R.id.ll_unbinding://解除绑定
                    showUnbindAlertDialog();
                    break;
                case R.id.ll_shake_type:
                    showShakeDialog();
                    break;
                case R.id.ll_distance:
                    showDisanceDialog2();
                    break;
            }
        }
    }

    private MyOnclickListener onclickListener = new MyOnclickListener();
    private TextView tv_shake_type, tv_distance;
    private BleEquipDevice mSlaveBle;
    /**
     * At -1 the single-choice dialog starts with nothing checked, until setEquInfoData loads the
     * device's mode.
     */
    public int selectedWhich = -1;

    public void respSafeDisance(OwerEquBean bean) {
        // In OwerEquBean safeDistance is an int: 20 shows "20m" and 0 shows 静音, and then an event
        // tells other pages the slave's distance changed.
        tv_distance.setText(bean.safeDistance != 0 ? bean.safeDistance + "m" : "静音");

        //通知刷新子机安全距离
        DispatchEventBusUtils.sendMsg_refresh_slaveBleSafeditance(bean);
    }


    public void clearOwerEquSuccess() {
        if (mOwerEquBean == null) {
            return;
        }
        // After a master is unbound, the bind-master page and the parent-info page (with "1") are
        // opened, and this activity is not finished.
        if (mOwerEquBean.type == 1) {    //主机，需要再次进行绑定
            AppPageDispatch.beginMainBindMaster(getContext());
            AppPageDispatch.beginParentInforInput(getContext(), "1");
        } else {    //子机，刷新绑定列表后关闭页面
            DispatchEventBusUtils.sendMsg_refresh_deviceBindingList();
            getActivity().finish();
        }
    }

    /**
     * 显示解绑弹出窗
     */
    public void showUnbindAlertDialog() {
        MessageTwoAlertDialog dialog = new MessageTwoAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView title = Views.find((Dialog) dialog, R.id.tv_title);

                title.setText("解绑前请同步数据，否则可能会丢失部分数据，确认解绑？");
            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                if (view.getId() == R.id.ok_btn) {
                    if (mOwerEquBean == null)
                        return;

                    // A master is first checked through user_findOwerEquList: if isNetOk is true
                    // the binding is cleared on the server using its communication id, and
                    // otherwise the user is asked to unbind the slaves first. A slave goes through
                    // the Bluetooth unbind instead.
                    if (mOwerEquBean.type == 1) {
                        appointer.user_findOwerEquList(new OnCheckNetListener() {
                            @Override
                            public void OnCheck(boolean isNetOk) {
                                if (isNetOk) {
                                    appointer.user_clearOwerEqu(mOwerEquBean.userEquId + "", mOwerEquBean.communication);
                                } else {
                                    showToast("请先解绑子机！");
                                }
                            }
                        });

                    } else {
                        unbindDevice(mOwerEquBean);
                    }

                }
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }


    /**
     * Sends the current selectedWhich, so callers must store the choice before calling; type picks
     * the master or the slave command.
     */
    public void setShakeBlueToothOrder() {
        if (mOwerEquBean == null)
            return;
        if (mOwerEquBean.type == 1) {
            appointer.setMasterAlertType(selectedWhich);
        } else {
            appointer.setSlaveAlertType(selectedWhich);
        }
    }

    public void showShakeDialog() {
        new AlertDialog.Builder(getContext()).setTitle("震动方式")
                .setSingleChoiceItems(F.sharkTypes, selectedWhich, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before setShakeBlueToothOrder, because that method reads the
                        // field rather than taking the index as an argument.
                        selectedWhich = which;
                        tv_shake_type.setText(F.sharkTypes[which]);
                        setShakeBlueToothOrder();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public void setDisanceBlueToothOrder(final String num) {
        // mOwerEquBean must be non-null. Text that is not a decimal integer throws
        // NumberFormatException.
        final int dis = Integer.parseInt(num);
        // The transaction addresses the device by its communication id. The server is updated with
        // the same parsed dis only in onResponse, after the device answers, while onError only
        // shows the message.
        final ActionSetSafeDistance setDistanceAction = new ActionSetSafeDistance(mOwerEquBean.communication, new OnTransactionListener() {
            @Override
            public void onBegin() {
                showProgress();
                showToast("设置安全距离...");
            }

            @Override
            public void onResponse(int code, Object data) {
                appointer.setSafeDistance(mOwerEquBean, dis);
            }

            @Override
            public void onError(String code, String error) {
                showToast(error);
            }

            @Override
            public void onEnd() {

            }
        });
        // The distance is put on the action before start, so the command carries it.
        setDistanceAction.setSafeDistance(dis);
        setDistanceAction.start();
    }

    public void showDisanceDialog() {
        SecureDistanceEditTextDialog dialog = new SecureDistanceEditTextDialog();
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                if (view.getId() == R.id.ok_btn) {
                    EditText et = Views.find((Dialog) dialog, R.id.et_distance);
                    // Empty input does nothing, which also keeps Integer.parseInt from getting an
                    // empty string.
                    if (TextUtils.isEmpty(et.getText().toString()))
                        return;

                    int dis = Integer.parseInt(et.getText().toString());
                    // Input above 300 is rejected with a toast: 350 stops here, while 120 is sent.
                    if (dis > 300) {
                        showToast("您输入安全距离超过300M！");
                        return;
                    }
                    setDisanceBlueToothOrder(et.getText().toString());
                    // The label changes at once, before the device answers, and 0 is shown as 静音.
                    tv_distance.setText(dis == 0 ? "静音" : et.getText().toString() + "m");
                }

            }
        });
        dialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // After the dialog closes, the soft keyboard is hidden twice, at 500 ms and 1500
                // ms, each posted through a view of this page.
                tv_distance.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftKeyboard();
                    }
                }, 500);
                tv_shake_type.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftKeyboard();
                    }
                }, 1500);
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    public void showDisanceDialog2() {
        Wheel3DviewDialog dialog = new Wheel3DviewDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog dia = (Dialog) dialog;
                Wheel3DView wheel3DView = Views.find(dia, R.id.wheel3d);
                wheel3DView.setEntries(F.getDistanceAll());
                // The wheel position is set to the distance itself, and on submit the index is
                // sent back as the distance, so index and metres are the same number (index 25
                // sends 25).
                wheel3DView.setCurrentIndex(mOwerEquBean.safeDistance);
            }
        });
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                Dialog dia = (Dialog) dialog;
                Wheel3DView wheel3DView = Views.find(dia, R.id.wheel3d);
                // Only the submit button acts, and any other click just leaves the wheel value
                // unused.
                if (view.getId() == R.id.submit) {
                    int dis = wheel3DView.getCurrentIndex();
                    setDisanceBlueToothOrder(dis + "");
                    tv_distance.setText(dis == 0 ? "静音" : dis + "m");
                }

            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * 子机解绑
     */
    public void unbindDevice(final OwerEquBean bean) {
        // The callback goes on to unbindDevice1 whatever isNetOk reports.
        appointer.checkNetCan(new OnCheckNetListener() {
            @Override
            public void OnCheck(boolean isNetOk) {
                unbindDevice1(bean);
            }
        });
    }

    /**
     * 子机解绑
     */
    public void unbindDevice1(final OwerEquBean bean) {
        // The slave's device object is looked up in the service by its communication id, and a
        // toast is shown when none is found.
        final BleEquipDevice slaveBle = BleEquipService.getBleEquipDeviceById(bean.communication);
        if (slaveBle == null) {
            showToast("未找到设备");
            return;
        }
        final ActionUnbindSlaveDevice actionUnbind = new ActionUnbindSlaveDevice(slaveBle, new OnTransactionListener() {
            @Override
            public void onBegin() {
                showProgress();
            }

            @Override
            public void onResponse(int code, Object data) {
                // After the slave acknowledges, it is removed from the service and its object
                // destroyed, and only then is the binding cleared on the server.
                BleEquipService.removeSlaveEquipDevice(bean.communication);
                slaveBle.onDestroy();
                appointer.user_clearOwerEqu(bean.userEquId + "", bean.communication);
            }

            @Override
            public void onError(String code, String error) {
                showToast(error);
                // On failure the progress is closed and the binding list is refreshed, so other
                // pages show the current state.
                dismissProgress();
                DispatchEventBusUtils.sendMsg_refresh_deviceBindingList();
            }

            @Override
            public void onEnd() {

            }
        });

        // The connect callbacks touch views and dialogs, so each one is posted to the UI thread.
        // onDestroy takes the listener back.
        mSlaveBle = slaveBle;
        slaveBle.setOnConnectStateListener(new OnConnectStateListener() {
            private void connResult(boolean isConnected) {
                dismissProgress();
                if (!isConnected) {
                    // When the connection fails, a one-button alert offers to reconnect, and
                    // pressing it restarts connecting, which comes back into these callbacks.
                    showAlertDialog("子机蓝牙未连接", "重新连接", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view, int which) {
                            if (view.getId() == R.id.ok_btn) {
                                slaveBle.startConnecting();
                            }
                        }
                    });
                } else {
                    showToast("子机蓝牙已连接");
                    // The unbind starts as soon as the slave reports connected; this path does not
                    // check the master.
                    actionUnbind.start();
                }
            }

            private void connBegin() {
                showProgress();
                showToast("子机蓝牙连接中...");
            }

            @Override
            public void onConnectState(final boolean isConnected) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connResult(isConnected);
                    }
                });
            }

            @Override
            public void onConnectBegin() {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connBegin();
                    }
                });
            }
        });

        BleEquipDevice master = BleEquipService.getBleEquipDeviceMaster();
        // When both slave and master are already connected, the unbind starts now; otherwise the
        // slave connects and the listener above starts the unbind on success.
        if (slaveBle.isConnect() && master.isConnect()) {
            actionUnbind.start();
        } else {
            slaveBle.startConnecting();
        }
    }


    /**
     * Builds a one-button alert. The message and button text are set in onShow because the
     * dialog's views exist only once it is shown.
     */
    public void showAlertDialog(final String message, final String btnTitle, BaseDialog.OnClickListener listener) {
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog dia = (Dialog) dialog;
                TextView title = Views.find(dia, R.id.tv_title);
                Button btn = Views.find(dia, R.id.ok_btn);

                title.setText(message);
                btn.setText(btnTitle);
            }
        });
        dialog.setOnClickListener(listener);
        dialog.show(getChildFragmentManager(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBlueToothDeviceResponse response) {
    }

}
