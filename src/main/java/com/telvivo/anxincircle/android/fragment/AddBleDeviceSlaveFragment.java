/*
 * Runs the page that binds a Bluetooth slave device to the user's master device, working from the
 * MAC address passed in the launching intent. loadData creates the slave connection and a
 * base-info read whose result fills mPerfectDataBean; each successful connection schedules that
 * read. Submitting walks a fixed chain: both links must be connected, the form must validate, the
 * server must report the slave as unbound, the master record is fetched, and then a Bluetooth bind
 * runs, with insertChildEqu called on success. submitSuccess hands the slave over to
 * BleEquipService, while onBackPressed tears it down if it was never bound.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseTakePhotoFragment;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.command.Command25;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnConnectStateListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnNetResponseListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionBindSlaveDevice;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionReadBaseInfo;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.TakePhotoDialog;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventBleDeviceNotify;
import com.telvivo.anxincircle.android.fragment.appointer.AddBleDeviceSlaveAppointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.TakePhotoHelper;
import com.telvivo.anxincircle.android.utils.Views;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加子机设备
 */
public class AddBleDeviceSlaveFragment extends BaseTakePhotoFragment {
    private LinearLayout ll_device_success;
    private LinearLayout ll_device_add;
    private ImageView ll_head_img;
    private TextView tv_device_type;
    private EditText et_nickname;
    private EditText et_distance;
    private EditText et_tel;
    private TextView tv_shake_type;

    /**
     * Server-side helper that receives this fragment, used for the verify, master-lookup and
     * insert calls.
     */
    private AddBleDeviceSlaveAppointer appointer = new AddBleDeviceSlaveAppointer(this);
    private TakePhotoHelper helper = new TakePhotoHelper();

    private MyOnclickListener onclickListener = new MyOnclickListener();
    /**
     * Index last picked in the vibration dialog; -1 makes setSingleChoiceItems open with nothing
     * checked.
     */
    private int selectedWhich = -1;
    /**
     * Collects everything sent to the server: versions and ids from the base-info read, and the
     * form values written by isSubmitFailed.
     */
    private PerfectDataBean mPerfectDataBean = new PerfectDataBean();
    /**
     * Compressed path of the chosen avatar, set only by showImg; an empty value blocks submission.
     */
    private String imagePath;
    private String macSlave;
    /**
     * Connection owned by this page until submitSuccess nulls it, and onBackPressed keys its
     * teardown on that null.
     */
    private BleEquipDevice mSlaveBleEquip;
    private ActionReadBaseInfo mActionReadBaseInfo;
    private ActionBindSlaveDevice mActionBindSlave;
    /**
     * True while a delayed base-info read is pending, so repeated connect callbacks schedule only
     * one.
     */
    private boolean isSingleConnState;

    public static AddBleDeviceSlaveFragment newInstance() {
        return new AddBleDeviceSlaveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscriber stays registered until onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // The slave MAC must be passed as the "key_mac" extra; the scan service is given its
        // upper-cased form.
        macSlave = getBaseActivity().getIntent().getStringExtra("key_mac");
        //将该子机加入扫描服务
        BleEquipService.addScanDevice(macSlave.toUpperCase());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_ble_device_slave, container, false);
        return super.onCreateView(inflater, view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the service's reference to the slave that loadData set, after this page is gone.
        BleEquipService.mTempBleEquipDevice = null;
    }

    @Override
    protected void initView(View view) {
        ll_device_success = Views.find(view, R.id.ll_device_success);
        ll_device_success.setVisibility(View.GONE);
        ll_device_add = Views.find(view, R.id.ll_device_add);
        ll_head_img = Views.find(view, R.id.ll_head_img);
        ll_head_img.setOnClickListener(onclickListener);

        tv_device_type = Views.find(view, R.id.tv_device_type);
        et_nickname = Views.find(view, R.id.et_nickname);
        et_distance = Views.find(view, R.id.et_distance);
        et_tel = Views.find(view, R.id.et_tel);
        Views.find(view, R.id.ll_shake_type).setOnClickListener(onclickListener);
        // The vibration-mode row gets a listener but is hidden, so showShakeDialog is unreachable
        // from the layout as shown.
        Views.find(view, R.id.ll_shake_type).setVisibility(View.GONE);
        tv_shake_type = Views.find(view, R.id.tv_shake_type);
        Views.find(view, R.id.btn_submit).setOnClickListener(onclickListener);
        Views.find(view, R.id.btn_complete).setOnClickListener(onclickListener);
        Views.find(view, R.id.btn_add_child).setOnClickListener(onclickListener);
    }

    @Override
    public void loadData() {
        // The same new connection is published as the service's temporary device and kept here as
        // the page's slave.
        BleEquipService.mTempBleEquipDevice = mSlaveBleEquip = new BleEquipDevice(getBaseActivity().getApplicationContext(), macSlave, 1);
        mSlaveBleEquip.setOnConnectStateListener(mOnConnectStateListener);
        mSlaveBleEquip.startConnecting();
        // The read only fills mPerfectDataBean; isSubmitFailed treats an fVersion of 0 as "not
        // read yet".
        mActionReadBaseInfo = new ActionReadBaseInfo(mSlaveBleEquip, new OnTransactionListener() {
            @Override
            public void onResponse(int cmd_action, Object respData) {
                if (respData == null) return;
                if (!(respData instanceof ActionReadBaseInfo.BleDeviceInfo)) return;

                ActionReadBaseInfo.BleDeviceInfo bleDeviceInfo = (ActionReadBaseInfo.BleDeviceInfo) respData;
                mPerfectDataBean.fVersion = bleDeviceInfo.fVersion;
                mPerfectDataBean.hVersion = bleDeviceInfo.hVersion;
                // Both communication and identifier take the slave's communicationId, the same id
                // submitDevice sends for the bound check.
                mPerfectDataBean.communication = mSlaveBleEquip.communicationId;
                mPerfectDataBean.identifier = mSlaveBleEquip.communicationId;
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showAlertDialog(errorMsg, "重新发送", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v, int which) {
                        // Only the dialog's OK button retries the read; other buttons just leave
                        // the dialog.
                        if (v.getId() == R.id.ok_btn) mActionReadBaseInfo.start();
                    }
                });
            }

            @Override
            public void onEnd() {
                dismissProgress();
            }

            @Override
            public void onBegin() {

            }
        });
        // When the link is already up, the read starts here; otherwise connResult starts it after
        // the connection succeeds.
        if (mSlaveBleEquip.isConnect()) {
            mActionReadBaseInfo.start();
        }
    }

    /**
     * 检查提交的数据，有误:true，无误:false
     */
    public boolean isSubmitFailed() {
        // Each check shows a toast and returns true on its first failure, and the fields that
        // passed before it stay written into mPerfectDataBean.
        if (TextUtils.isEmpty(imagePath)) {
            showToast("头像不能为空");
            return true;
        }
        mPerfectDataBean.equHead = imagePath;
        if (TextUtils.isEmpty(et_nickname.getText().toString())) {
            showToast("请输入设备昵称");
            return true;
        }
        mPerfectDataBean.nickname = et_nickname.getText().toString();

        // Rejected whenever Command25.checkName returns false; the toast states the length limit.
        if (!Command25.checkName(mPerfectDataBean.nickname)) {
            showToast("设备昵称最多2个中文字符或者4个英文字符");
            return true;
        }

        if (TextUtils.isEmpty(et_tel.getText().toString())) {
            showToast("请输入紧急电话");
            return true;
        }
        mPerfectDataBean.tel = et_tel.getText().toString();
        // Only the length is checked, so "1380013800" (10 digits) fails while any 11-character
        // entry passes.
        if (mPerfectDataBean.tel.length() != 11) {
            showToast("紧急电话必须为11位");
            return true;
        }

        // Guards against submitting before the base-info read has filled in the firmware version.
        if (mPerfectDataBean.fVersion == 0) {
            showToast("未获取设备信息");
            return true;
        }

        String safeDistance = et_distance.getText().toString();
        if (TextUtils.isEmpty(safeDistance)) {
            showToast("请输入和主机的安全距离");
            return true;
        }
        // Example: "250" passes and is stored as 250; "301" fails with the over-300 toast.
        if (Integer.parseInt(safeDistance) > 300) {
            showToast("您输入安全距离超过300M！");
            return true;
        }
        mPerfectDataBean.safeDistance = Integer.parseInt(safeDistance);
        return false;
    }


    /**
     * 提交数据，直接和设备做交互
     */
    public void submitDevice() {
        // Checks run in order: master link, then slave link, then form validation, then the server
        // lookup, so the form is validated only when both devices are connected.
        if (!BleEquipService.getBleEquipDeviceMaster().isConnect()) {
            // With no master connection, control goes to the master-alert page instead of a dialog
            // here.
            AppPageDispatch.beginDialogBleMasterAlertActivity(getContext());
            return;
        }

        if (!mSlaveBleEquip.isConnect()) {
            showAlertDialog("子机蓝牙未连接", "重新连接", new BaseDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View v, int which) {
                    if (v.getId() == R.id.ok_btn) {
                        // Reconnecting here feeds back into mOnConnectStateListener, which
                        // reschedules the base-info read.
                        mSlaveBleEquip.startConnecting();
                    }
                }
            });
            return;
        }
        if (isSubmitFailed()) return;
        appointer.user_verifyChildEqu(mSlaveBleEquip.communicationId, new OnCheckNetListener() {
            @Override
            public void OnCheck(boolean isSuccess) {
                // A true result means the server already has this slave bound, so the chain stops
                // and nothing is sent to the device.
                if (isSuccess) {//说明该子机已经被绑定
                    showToast("该子机已被绑定!");
                    return;
                }
                updateServer();
            }
        });
    }

    /**
     * 调用接口，更新服务器，并建立关联关系
     */
    public void updateServer() {
        // Fetches the user's master record; a null response or one of another type ends the chain
        // silently.
        appointer.reqMasterFromService(new OnNetResponseListener() {
            @Override
            public void OnResp(int code, String msg, Object respData) {
                if (respData == null) return;
                if (!(respData instanceof OwerEquBean)) return;
                OwerEquBean masterOwerEqu = (OwerEquBean) respData;
                updateServer(masterOwerEqu);
            }
        });
    }

    /**
     * 调用接口，更新服务器，并建立关联关系
     */
    public void updateServer(final OwerEquBean masterOwerEqu) {
        // Form values are copied onto the slave object before the bind action is built on it.
        mSlaveBleEquip.name = mPerfectDataBean.nickname;
        mSlaveBleEquip.safeDistance = mPerfectDataBean.safeDistance;
        mSlaveBleEquip.tel = mPerfectDataBean.tel;
        mActionBindSlave = new ActionBindSlaveDevice(mSlaveBleEquip, new OnTransactionListener() {
            @Override
            public void onResponse(int cmd_action, Object respData) {
                //成功后，在服务器中将其和主设备建立关联
                appointer.insertChildEqu(masterOwerEqu.equId + "", mPerfectDataBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onEnd() {
                dismissProgress();
            }

            @Override
            public void onBegin() {
            }
        });
        mActionBindSlave.start();
    }

    /**
     * 提交数据后，所有工作都做完之后提交成功
     */
    public void submitSuccess() {
        // Switches the page from the form panel to the success panel.
        ll_device_add.setVisibility(View.GONE);
        ll_device_success.setVisibility(View.VISIBLE);
        BleEquipService.addSlaveEquipDevice(mSlaveBleEquip);
        // Clearing the field makes onBackPressed leave a bound slave alone. The service now holds
        // it through addSlaveEquipDevice, and its connection is no longer this page's.
        mSlaveBleEquip.setOnConnectStateListener(null);
        mSlaveBleEquip = null;
        DispatchEventBusUtils.sendMsg_refresh_deviceBindingList();
    }

    /**
     * 显示震动对话框
     */
    public void showShakeDialog() {
        // Choosing an entry stores its index as vibrationMode and as the preselection for the next
        // time the dialog opens.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
        alert.setTitle("震动方式")
                .setSingleChoiceItems(F.sharkTypes, selectedWhich, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedWhich = which;
                        mPerfectDataBean.vibrationMode = which;
                        tv_shake_type.setText(F.sharkTypes[which]);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Only a successful capture or pick updates the avatar; cancel and failure just defer to
        // the base class.
        super.takeSuccess(result);
        showImg(result.getImages());
    }

    private void showImg(ArrayList<TImage> images) {
        // An empty or null result keeps any previously chosen avatar.
        if (images == null || images.size() == 0) {
            return;
        }
        // Only the first image's compressed file is used, both for the preview and for the path
        // that is submitted.
        imagePath = images.get(0).getCompressPath();
        Glide.with(getBaseActivity())
                .load(new File(imagePath))
                .into(ll_head_img);
    }

    public void showTakePhotoDialog() {
        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int which) {
                switch (v.getId()) {
                    case R.id.choice_photo:
                        // The boolean picks the source: false for choosing from the gallery, true
                        // for taking a new photo.
                        helper.takePhotoClick_head(getTakePhoto(), false);
                        break;
                    case R.id.take_photo:
                        helper.takePhotoClick_head(getTakePhoto(), true);
                        break;
                }
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    public void showTypeErrorDialog() {
        showAlertDialog("设备类型不正确");
    }

    /**
     * The message text is set in onShow because the dialog's views only exist once it is
     * displayed; any exception while building or showing is swallowed and no dialog appears.
     */
    public void showAlertDialog(final String message) {
        try {
            MessageOneAlertDialog dialog = new MessageOneAlertDialog();
            dialog.setOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    TextView tv_title = Views.find((Dialog) dialog, R.id.tv_title);
                    tv_title.setText(message);
                }
            });
            dialog.setOnClickListener(new BaseDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View v, int which) {
                    // The OK button only closes the dialog; no action is attached.
                    switch (v.getId()) {
                        case R.id.ok_btn:
                            break;
                    }
                }
            });
            dialog.show(getChildFragmentManager(), null);
        } catch (Exception ignored) {
        }

    }

    /**
     * Same as the one-argument form, but also relabels the OK button and passes every button click
     * to the caller's listener.
     */
    public void showAlertDialog(final String message, final String btnTitle, BaseDialog.OnClickListener listener) {
        try {
            MessageOneAlertDialog dialog = new MessageOneAlertDialog();
            dialog.setOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Dialog dialog = (Dialog) dialogInterface;
                    TextView tv_title = Views.find(dialog, R.id.tv_title);
                    tv_title.setText(message);
                    Button ok_btn = Views.find(dialog, R.id.ok_btn);
                    ok_btn.setText(btnTitle);
                }
            });
            dialog.setOnClickListener(listener);
            dialog.show(getChildFragmentManager(), null);
        } catch (Exception ignored) {
        }

    }

    public class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routes the page's clickable views by id; ids without a case do nothing.
            switch (v.getId()) {
                case R.id.ll_head_img:
                    showTakePhotoDialog();
                    break;
                case R.id.ll_shake_type:
                    showShakeDialog();
                    break;
                case R.id.btn_submit:
                    submitDevice();
                    break;
                case R.id.btn_complete:
                    getBaseActivity().finish();
                    break;
            }
        }
    }

    public void onBackPressed() {
        // Runs only while the slave is still unbound: it closes the connection and asks the
        // service to drop the device by its MAC.
        if (mSlaveBleEquip != null) {
            mSlaveBleEquip.onDestroy();
            DispatchEventBusUtils.sendBleServiceRemoveEqu(mSlaveBleEquip.macAddress);//移除子机
        }
    }


    /**
     * Has an empty body, but gives the class a subscriber method, which EventBus's register call
     * in onCreate requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBleDeviceNotify event) {

    }

    /**
     * Connection callbacks are posted to the UI thread before touching views or dialogs.
     */
    OnConnectStateListener mOnConnectStateListener = new OnConnectStateListener() {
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

        private void connBegin() {
        }

        private void connResult(boolean isConnected) {
            // Whether or not the connection succeeded, any progress indicator is closed first.
            dismissProgress();
            if (!isConnected) {
                // On a lost or failed connection, the user is offered a manual reconnect, and no
                // read is scheduled.
                showAlertDialog("子机蓝牙未连接", "重新连接", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v, int which) {
                        if (v.getId() == R.id.ok_btn) mSlaveBleEquip.startConnecting();
                    }
                });
                return;
            }

            // A second success callback while a read is pending is ignored; the flag clears once
            // the delayed read starts.
            if (isSingleConnState) return;
            isSingleConnState = true;
            // Waits 1.5 s after connecting before reading base info; the view is only used to post
            // to the UI thread.
            ll_head_img.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mActionReadBaseInfo==null) return;
                    mActionReadBaseInfo.start();
                    isSingleConnState = false;
                }
            }, 1500);
        }
    };

}
