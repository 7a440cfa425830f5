/*
 * Collects the photo, nickname, vibration mode and, for a slave device, the safe distance of a
 * newly found Bluetooth device, then writes the settings to the device and saves them to the
 * server. loadData starts a master or slave binding service, chosen by F.addMainBluetoothDevice.
 * EventBus events then report connection state and device replies, and onEventBusListener turns
 * those into the next step. Values build up across these steps in the shared F.perfectDataBean.
 * Submission is refused until a connection event clears isConnecting. A successful device reply
 * leads to updateServer, and a successful save leads to submitSuccess.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseTakePhotoFragment;
import com.telvivo.anxincircle.android.bluetooth.command.Command01;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.TakePhotoDialog;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventBlueToothDeviceResponse;
import com.telvivo.anxincircle.android.fragment.appointer.DeviceAdditionDataAppointer;
import com.telvivo.anxincircle.android.model.BleDevice;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.jph.takephoto.model.TResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *         蓝牙设备配置参数、图像、个人数据
 */
public class DeviceAdditionDataFragment extends BaseTakePhotoFragment {

    /**
     * The server requests made in updateServer go through this appointer, which holds a reference
     * to this fragment.
     */
    private DeviceAdditionDataAppointer appointer = new DeviceAdditionDataAppointer(this);
    /**
     * Filled by takeSuccess from the chosen photo; isSubmitFailed rejects submission while it is
     * empty.
     */
    private String imagePath;
    private ImageView ll_head_img;
    private TextView tv_device_type;
    private EditText et_nickname;

    private EditText et_distance;
    private LinearLayout ll_distance;

    private TextView tv_shake_type;

    /**
     * One listener instance is shared by the head image, the vibration row and the submit button,
     * and it dispatches on view id.
     */
    private MyOnclickListener onclickListener = new MyOnclickListener();
    /**
     * These two flags record the device replies that were acknowledged; the key 01 and slave key
     * 07 branches call updateServer only when both are true.
     */
    private boolean isSetSecuryDistance;
    private boolean isSetVibrationMode;
    /**
     * -1 means no vibration choice yet, and it is also passed to the choice dialog as the checked
     * item. The value is encoded into the command that submitDevice sends.
     */
    private int selectedWhich = -1;
    /**
     * Set only by submitSuccess; onDestroy reads it to decide whether to close the binding
     * service.
     */
    private boolean isUpdateServerSuccess;

    public static DeviceAdditionDataFragment newInstance() {
        return new DeviceAdditionDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, matching the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_addition_data, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // When nothing reached the server, this closes whichever service beginBlueToothDevice
        // started, chosen by the same flag.
        if (!isUpdateServerSuccess) {
            if (F.addMainBluetoothDevice) {
                DispatchEventBusUtils.sendMsg_masterDeviceOrder_closeService();
            } else {
                DispatchEventBusUtils.sendMsg_slaveDeviceOrder_closeService();
            }
        }
    }

    @Override
    protected void initView(View view) {
        // The progress indicator stays up until a connection-state event with status 2 dismisses
        // it.
        showProgress();

        ll_head_img = Views.find(view, R.id.ll_head_img);
        ll_head_img.setOnClickListener(onclickListener);
        tv_device_type = Views.find(view, R.id.tv_device_type);
        et_nickname = Views.find(view, R.id.et_nickname);


        et_distance = Views.find(view, R.id.et_distance);
        ll_distance = Views.find(view, R.id.ll_distance);

        Views.find(view, R.id.ll_shake_type).setOnClickListener(onclickListener);
        tv_shake_type = Views.find(view, R.id.tv_shake_type);
        Views.find(view, R.id.btn_submit).setOnClickListener(onclickListener);

    }


    @Override
    public void loadData() {

        // The safe-distance row only applies to a slave, and isSubmitFailed validates it only on
        // the slave path. A slave also needs the master connected, so that check starts here.
        if (F.addMainBluetoothDevice) {
            ll_distance.setVisibility(View.GONE);
            tv_device_type.setText("主机");
        } else {
            ll_distance.setVisibility(View.VISIBLE);
            tv_device_type.setText("子机");

            isMasterDeviceConnect();
        }

        beginBlueToothDevice(F.bluetoothDevice, F.addMainBluetoothDevice);
    }

    /**
     * With no stored master MAC this only shows a toast. With a MAC and no live master connection,
     * it starts the master service for that address. It does nothing when the master is already
     * connected.
     */
    public void isMasterDeviceConnect() {
        String mac = AccountUtil.getInstance().getMasterDeviceMac();
        if (TextUtils.isEmpty(mac)) {
            showToast("还未连接主机");
        } else {
            if (!F.isConnectMasterDevice) {
                BleDevice device = new BleDevice();
                device.address = mac;
                AppPageDispatch.beginMasterDeviceServer(getContext(), device);

                showToast("正在连接主机");
            }
        }
    }

    public void beginBlueToothDevice(BluetoothDevice bluetoothDevice, boolean addMainBluetoothDevice) {

        // A null device returns before the identifier is set or any service starts, so
        // isConnecting stays true and submitDevice keeps refusing.
        if (bluetoothDevice == null) {
            return;
        }

        // The identifier and the communication id are derived from the MAC before the binding
        // service starts.
        F.perfectDataBean.communication = F.perfectDataBean.identifier = DeviceUtil.macToIdentify(bluetoothDevice.getAddress());

        // The service is started with a BleDevice that carries only the address.
        BleDevice device = new BleDevice();
        device.address = bluetoothDevice.getAddress();
        if (addMainBluetoothDevice) {
            //绑定主机
            AppPageDispatch.beginMasterDeviceServer(getContext(), device);
        } else {
            //绑定子机
            AppPageDispatch.beginSlaveDeviceServer(getContext(), device);
        }
    }

    /**
     * Starts true and is cleared by connection status 2, or by either value of the notMasterDevice
     * and notSlaveDevice events.
     */
    private boolean isConnecting = true;

    public class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ll_head_img:
                    //图片
                    showTakePhotoDialog();
                    break;
                case R.id.ll_shake_type:
                    //震动方式
                    showShakeDialog();
                    break;
                case R.id.btn_submit:
                    //提交
                    submitDevice();
                    break;
            }
        }

    }

    /**
     * Returns true at the first failed check, after a toast. Each check that passes writes its
     * value into F.perfectDataBean at once, so a failed call can leave earlier fields already set.
     */
    public boolean isSubmitFailed() {
        if (TextUtils.isEmpty(imagePath)) {
            showToast("头像不能为空");
            return true;
        } else {
            F.perfectDataBean.equHead = imagePath;
        }


        if (TextUtils.isEmpty(et_nickname.getText().toString())) {
            showToast("请输入设备昵称");
            return true;
        } else {
            F.perfectDataBean.nickname = et_nickname.getText().toString();
        }

        if (!F.addMainBluetoothDevice) {

            // On the slave path an unconnected master triggers a reconnect attempt and blocks this
            // submission.
            if (!F.isConnectMasterDevice) {
                isMasterDeviceConnect();
                return true;
            } else {
                String distance = et_distance.getText().toString();
                if (TextUtils.isEmpty(distance)) {
                    showToast("请输入和主机的安全距离");
                    return true;
                }

                // The distance is read as a decimal number with an upper limit of 50: "50" passes
                // and is stored as safeDistance 50, while "51" is refused.
                if (Integer.parseInt(distance) > 50) {
                    showToast("您输入安全距离超过50M！");
                    return true;
                }

                F.perfectDataBean.safeDistance = Integer.parseInt(distance);
            }
        }
        return false;
    }


    /**
     * Checks run in a fixed order: connection, then field validation, then the vibration command
     * is written. The command is a fixed prefix, selectedWhich as one hex byte, and a fixed
     * suffix. The device answers with a read response under key 07, handled in onEventBusListener.
     */
    public void submitDevice() {
        if (isConnecting) {
            showToast("设备未链接");
            return;
        }

        if (isSubmitFailed()) {
            return;
        }

        if (F.addMainBluetoothDevice) {
            //主机
            showProgress();
            DispatchEventBusUtils.sendMsg_masterDeviceOrder(
                    "ee0207" + DeviceUtil.getOneByteToHex((short) selectedWhich) + "ff"
            );

        } else {
            //子机
            if (!F.isConnectMasterDevice) {
                showToast("主机未连接");
                AppPageDispatch.beginResartMasterDeviceServer(getContext());
            } else {
                showProgress();
                DispatchEventBusUtils.sendMsg_slaveDeviceOrder(
                        "ee0207" + DeviceUtil.getOneByteToHex((short) selectedWhich) + "ff"
                );
            }
        }
    }

    /**
     * Runs on the main thread and handles a master chain and a slave chain of event types. The
     * master connection events return early when a slave is being added. masterDeviceReadResponse
     * has no such guard, so the slave flow still receives the master's key 01 reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBlueToothDeviceResponse msg) {
        if (msg.getType().equals("masterDevice_connection_state")) {
            if (!F.addMainBluetoothDevice) {
                return;
            }
            int status = (Integer) msg.getObject();

            if (status == 2) {
                dismissProgress();
                isConnecting = false;

                // Posting through the view just schedules the init-info order 500 ms after the
                // connection is reported.
                ll_head_img.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DispatchEventBusUtils.sendMsg_masterDeviceOrder_initDeviceInfo();
                    }
                }, 500);

            } else if (status == -1) {
                // The alert cannot be cancelled, and its OK button closes the master service and
                // finishes the activity.
                showAlertDialog("蓝牙已断开连接");
            }
        } else if (msg.getType().equals("notMasterDevice")) {
            if (!F.addMainBluetoothDevice) {
                return;
            }
            boolean isNotMasterDevice = (Boolean) msg.getObject();

            // Either value ends the connecting state; only true also shows the type error dialog,
            // posted to the view's queue.
            if (isNotMasterDevice) {
                isConnecting = false;
                ll_head_img.post(new Runnable() {
                    @Override
                    public void run() {
                        showTypeErrorDialog();
                    }
                });
            } else {
                isConnecting = false;
            }
        } else if (msg.getType().equals("masterDeviceReadResponse")) {
            //读取和主机的通信 信息
            String str = msg.getObject().toString();

            // DeviceUtil splits the reply into a key and content, and a reply with either part
            // empty is ignored.
            String orderKey = DeviceUtil.getOrderKey(str);
            String orderContent = DeviceUtil.getOrderContent(str);
            if (TextUtils.isEmpty(orderKey) || TextUtils.isEmpty(orderContent)) {
                return;
            }

            if (orderKey.equalsIgnoreCase("08")) {
                //版本
                String heightVersionStr = orderContent.substring(0, 2);
                String lowVersionStr = orderContent.substring(2);

                F.perfectDataBean.hVersion = Integer.parseInt(heightVersionStr, 16);
                F.perfectDataBean.fVersion = Integer.parseInt(lowVersionStr, 16);
            } else if (orderKey.equalsIgnoreCase("03")) {
                //设备ID
                Long.parseLong(orderContent, 16);

            } else if (orderKey.equalsIgnoreCase("07")) {
                //震动模式
                int vibrationResult = Integer.parseInt(orderContent, 16);
                // On the master path a zero result goes straight to updateServer, and any other
                // value only shows a toast.
                if (vibrationResult == 0) {
                    //设置成功
                    updateServer();
                } else {
                    showToast("蓝牙报警设置失败!");
                }
            } else if (orderKey.equalsIgnoreCase("04")) {
                //安全距离
                Integer.parseInt(orderContent, 16);

            } else if (orderKey.equalsIgnoreCase("01")) {
                // 设置安全距离
                isSetSecuryDistance = true;
                // isSetVibrationMode is set only in the slave key 07 branch, so this call depends
                // on that branch having run first.
                if (isSetVibrationMode && isSetSecuryDistance) {
                    //设置成功 更新服务器
                    updateServer();
                }
            }
        }





        //==============子机==========================================================================//
        if (msg.getType().equals("slaveDevice_connection_state")) {
            // Mirrors the master connection handling but has no addMainBluetoothDevice check.
            int status = (Integer) msg.getObject();
            if (status == 2) {
                dismissProgress();
                isConnecting = false;

                ll_head_img.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DispatchEventBusUtils.sendMsg_slaveDeviceOrder_initDeviceInfo();
                    }
                }, 500);
            } else if (status == -1) {
                showAlertDialog("蓝牙已断开连接");
            }
        } else if (msg.getType().equals("notSlaveDevice")) {
            boolean isNotSlaveDevice = (Boolean) msg.getObject();

            if (isNotSlaveDevice) {
                isConnecting = false;

                ll_head_img.post(new Runnable() {
                    @Override
                    public void run() {
                        showTypeErrorDialog();
                    }
                });
            } else {
                isConnecting = false;
            }
        } else if (msg.getType().equals("slaveDeviceReadResponse")) {
            //读取和子机的通信 信息
            String str = msg.getObject().toString();

            String orderKey = DeviceUtil.getOrderKey(str);
            String orderContent = DeviceUtil.getOrderContent(str);
            if (TextUtils.isEmpty(orderKey) || TextUtils.isEmpty(orderContent)) {
                return;
            }

            if (orderKey.equalsIgnoreCase("08")) {
                //版本
                String heightVersionStr = orderContent.substring(0, 2);
                String lowVersionStr = orderContent.substring(2);

                F.perfectDataBean.hVersion = Integer.parseInt(heightVersionStr, 16);
                F.perfectDataBean.fVersion = Integer.parseInt(lowVersionStr, 16);
            } else if (orderKey.equalsIgnoreCase("03")) {
                //设备ID
                Long.parseLong(orderContent, 16);

            } else if (orderKey.equalsIgnoreCase("07")) {
                //震动模式
                int vibrationResult = Integer.parseInt(orderContent, 16);
                if (vibrationResult == 0) {
                    // The slave path needs isSetSecuryDistance too, and that flag is only set by
                    // the master reply with key 01 to the safe distance sent here.
                    isSetVibrationMode = true;
                    DispatchEventBusUtils.sendMsg_masterDeviceOrder(Command01.getSafeDistance(F.perfectDataBean.identifier, F.perfectDataBean.safeDistance));

                    // Both flags are checked again here, so updateServer runs after whichever of
                    // the two replies arrives last.
                    if (isSetVibrationMode && isSetSecuryDistance) {
                        //设置成功 更新服务器
                        updateServer();
                    }
                } else {
                    showToast("蓝牙报警设置失败!");
                }
            }
        }
    }

    /**
     * A master updates its existing record and a slave is inserted as a child device; both send
     * the whole shared bean.
     */
    public void updateServer() {
        if (F.addMainBluetoothDevice) {
            appointer.updatePerfectData(F.perfectDataBean);
        } else {
            appointer.insertChildEqu(F.perfectDataBean);
        }
    }

    /**
     * Marks the save as done so onDestroy leaves the service running. For a master it navigates by
     * bean type, where 1 goes to one page and any other value to the other. It also stores the MAC
     * that isMasterDeviceConnect later reads when slaves are added.
     */
    public void submitSuccess() {
        isUpdateServerSuccess = true;
        if (F.addMainBluetoothDevice) {
            //添加主机
            if (F.perfectDataBean.type == 1) {
                AppPageDispatch.beginNavigationTeacher(getContext());
            } else {
                AppPageDispatch.beginNavigationParent(getContext());
            }

            //保存主机的mac 地址
            AccountUtil.getInstance().setMasterDeviceMac(F.bluetoothDevice.getAddress());
        }

        // Both broadcasts go out for a master or a slave, before the match page opens and this
        // activity finishes.
        DispatchEventBusUtils.sendMsg_masterDevice_addSuccess();
        DispatchEventBusUtils.sendMsg_refresh_deviceBindingList();
        AppPageDispatch.beginBluetoothDeviceMatch(getContext());
        getActivity().finish();
    }

    // <editor-fold desc="对话框">

    public void showShakeDialog() {
        // Passing selectedWhich as the checked item reopens the dialog on the previous choice. A
        // pick stores the index both for the device command and in the bean.
        new AlertDialog.Builder(getContext())
                .setTitle("震动方式")
                .setSingleChoiceItems(F.sharkTypes, selectedWhich, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedWhich = which;
                        F.perfectDataBean.vibrationMode = which;
                        tv_shake_type.setText(F.sharkTypes[which]);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public void showTakePhotoDialog() {
        TakePhotoDialog dialog = new TakePhotoDialog();
        // The click listener comes from the base photo fragment, which later delivers the picked
        // image to takeSuccess.
        dialog.setOnClickListener(takePhotoHeadListener());
        dialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // showFirstImage shows the result in the head view and returns the path that
        // isSubmitFailed later requires.
        imagePath = showFirstImage(result, ll_head_img);
    }

    public void showTypeErrorDialog() {
        showAlertDialog("设备类型不正确");
    }

    public void showAlertDialog(final String message) {
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        // Cancel behaviour and the message are set in onShow, when the underlying Dialog exists.
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                TextView tv_title = Views.find(dialog, R.id.tv_title);
                tv_title.setText(message);
            }
        });

        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int position) {
                switch (view.getId()) {
                    case R.id.ok_btn:
                        // OK closes the master service and finishes the activity, whatever message
                        // the dialog shows.
                        DispatchEventBusUtils.sendMsg_masterDeviceOrder_closeService();
                        getActivity().finish();
                        break;
                }
            }
        });

        dialog.show(getChildFragmentManager(), null);
    }

    // </editor-fold>

}
