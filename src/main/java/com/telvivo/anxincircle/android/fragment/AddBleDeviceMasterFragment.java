/*
 * Drives the screen that registers a master Bluetooth device. It reads an optional bean from the
 * launching intent, starts the device service, connects to the master and, once connected, reads
 * the master's firmware and hardware versions into the bean. The user picks a head image through
 * the take-photo flow and types a nickname. Submit checks the connection, the image, the nickname
 * and a nonzero firmware version before handing the bean to the appointer. The bean is shared
 * state, filled in turn from the intent, the device read, the photo result and the form, and
 * EventBus registration spans onCreate to onDestroy.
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
import com.telvivo.anxincircle.android.bluetooth.impl.OnConnectStateListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionReadBaseInfo;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.TakePhotoDialog;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventBleDeviceNotify;
import com.telvivo.anxincircle.android.fragment.appointer.AddBleDeviceMasterAppointer;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.TakePhotoHelper;
import com.telvivo.anxincircle.android.utils.Views;
import com.bumptech.glide.Glide;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主机添加设备
 */
public class AddBleDeviceMasterFragment extends BaseTakePhotoFragment {

    private EditText et_nickname;

    /**
     * Built with this fragment during field initialisation, before onCreate runs; updateServer
     * passes it the filled bean.
     */
    private AddBleDeviceMasterAppointer appointer = new AddBleDeviceMasterAppointer(this);

    private TakePhotoHelper helper = new TakePhotoHelper();
    private MyOnclickListener onclickListener = new MyOnclickListener();

    private ImageView ll_head_img;
    private LinearLayout ll_device_success;
    private LinearLayout ll_device_add;
    private TextView tv_device_type;
    private TextView tv_shake_type;

    private PerfectDataBean mPerfectDataBean = new PerfectDataBean();
    /**
     * Null until initMasterBle runs, and also null when the service has no master; onDestroy
     * checks for that.
     */
    private BleEquipDevice mMasterBleEquip;
    /**
     * Set while a 1500 ms delayed info read is pending, so repeated connect events in that window
     * do not schedule a second read; cleared once the read starts.
     */
    private boolean isSingleConnState;
    /**
     * One instance is created per initMasterBle call; both the delayed read after a connect event
     * and the immediate read for an already connected master reuse it.
     */
    private ActionReadBaseInfo mActionReadBaseInfo;

    /**
     * -1 leaves no item checked the first time the vibration dialog opens; afterwards it keeps the
     * last pick so reopening shows it checked.
     */
    private int selectedWhich = -1;
    /**
     * Compressed path of the first returned image; isSubmitFailed refuses to submit while this is
     * empty.
     */
    private String imagePath;

    public static AddBleDeviceMasterFragment newInstance (){
        return new AddBleDeviceMasterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The bean is optional (an empty one is kept without it). When it is present, its mac is
        // saved as the master device and added to the scan list in upper case before loadData
        // starts connecting.
        Serializable serializable = getActivity().getIntent().getSerializableExtra("key_bean");
        if (serializable != null) {
            mPerfectDataBean = (PerfectDataBean) serializable;
            AccountUtil.getInstance().setMasterDeviceMac(mPerfectDataBean.mac);
            BleEquipService.addScanDevice(mPerfectDataBean.mac.toUpperCase());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup inflate = (ViewGroup) inflater.inflate(R.layout.fragment_add_ble_device_master, container, false);
        // The inflated layout is handed to the base class as its container argument rather than
        // returned directly.
        return super.onCreateView(inflater, inflate, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The service keeps the master device: it must not keep calling this closed page.
        if (mMasterBleEquip != null) mMasterBleEquip.setOnConnectStateListener(null);
    }

    @Override
    protected void initView(View view) {
        ll_device_success= Views.find(view, R.id.ll_device_success);
        // Hidden until submitSuccess swaps it in for the add panel.
        ll_device_success.setVisibility(View.GONE);
        ll_device_add= Views.find(view, R.id.ll_device_add);
        ll_head_img=  Views.find(view, R.id.ll_head_img);
        ll_head_img   .setOnClickListener(onclickListener);
        tv_device_type=  Views.find(view, R.id.tv_device_type);
        et_nickname=Views.find(view, R.id.et_nickname);

        Views.find(view, R.id.ll_shake_type).setOnClickListener(onclickListener);
        // The row gets a click listener but is hidden, so the vibration dialog cannot be opened
        // from this layout while the row stays gone.
        Views.find(view, R.id.ll_shake_type).setVisibility(View.GONE);
        tv_shake_type=Views.find(view, R.id.tv_shake_type);

        Views.find(view, R.id.btn_submit).setOnClickListener(onclickListener);
        Views.find(view, R.id.btn_complete).setOnClickListener(onclickListener);
        Views.find(view, R.id.btn_add_child).setOnClickListener(onclickListener);
    }

    @Override
    public void loadData() {
        // The service is started before initMasterBle asks it for the master device, which the
        // next step depends on.
        AppPageDispatch.beginBleDeviceService(getBaseActivity());
        initMasterBle();
    }

    public void initMasterBle() {
        mMasterBleEquip = BleEquipService.getBleEquipDeviceMaster();
        // No master from the service: the page backs out and shows a toast instead of connecting.
        if (mMasterBleEquip == null) {
            getBaseActivity().onBackPressed();
            showToast("无法启动蓝牙服务，请重试！");
            return;
        }
        // Connection callbacks are posted through runOnUiThread because connResult touches views,
        // dialogs and the progress indicator.
        mMasterBleEquip.setOnConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onConnectState(final boolean isConnect) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connResult(isConnect);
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

            private void connResult(boolean isConnect) {
                dismissProgress();
                // A failed or lost connection opens the master alert page instead of reading info.
                if (!isConnect) {
                    AppPageDispatch.beginDialogBleMasterAlertActivity(getContext());
                } else {
                    if (isSingleConnState) return;
                    isSingleConnState = true;
                    // read the device info a moment after the connection is established
                    ll_head_img.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the image view's handler after the delay; the flag is
                            // cleared only after start, so connect events during the wait are
                            // ignored.
                            mActionReadBaseInfo.start();
                            isSingleConnState = false;
                        }
                    }, 1500);
                }

            }
        });
        // Connecting starts before mActionReadBaseInfo is assigned just below; the connect
        // callback is posted to the UI thread and reads it only after 1500 ms, by which time it is
        // set.
        mMasterBleEquip.startConnecting();

        mActionReadBaseInfo = new ActionReadBaseInfo(mMasterBleEquip, new OnTransactionListener() {
            @Override
            public void onResponse(int orderResp, Object obj) {
                // Only BleDeviceInfo responses copy the versions; any other response object is
                // ignored. fVersion later serves as the check that the read succeeded.
                if (obj != null && obj instanceof ActionReadBaseInfo.BleDeviceInfo) {
                    ActionReadBaseInfo.BleDeviceInfo info = (ActionReadBaseInfo.BleDeviceInfo) obj;
                    mPerfectDataBean.fVersion = info.fVersion;
                    mPerfectDataBean.hVersion = info.hVersion;
                }
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onError(String orderResp, String errorState) {
                showToast(errorState);
            }

            @Override
            public void onEnd() {
                showToast("主机已初始化信息");
                dismissProgress();
            }

        });
        // Covers a master that is already connected when the page opens, reading at once without
        // the 1500 ms delay.
        if (mMasterBleEquip.isConnect()) mActionReadBaseInfo.start();
    }

    /**
     * Returns true at the first failing check, after a toast, in the order image, nickname,
     * firmware version. Fields are written into the bean as each check passes, so a later failure
     * still leaves headimg, equHead, nickname and realname set.
     */
    public boolean isSubmitFailed (){
        if (TextUtils.isEmpty(imagePath)) {
            showToast("头像不能为空");
            return true;
        }
        mPerfectDataBean.headimg = mPerfectDataBean.equHead = imagePath;

        if (TextUtils.isEmpty(et_nickname.getText().toString())){
            showToast("请输入设备昵称");
            return true;
        }
        mPerfectDataBean.nickname=et_nickname.getText().toString();
        mPerfectDataBean.realname= et_nickname.getText().toString();

        // A zero firmware version means the info read has not filled the bean yet.
        if (mPerfectDataBean.fVersion == 0) {
            showToast("未获取设备信息");
            return true;
        }
        return false;
    }

    public void submitDevice() {
        // The connection is checked first, so a disconnected master shows the alert page rather
        // than form errors.
        if (!mMasterBleEquip.isConnect()) {
            AppPageDispatch.beginDialogBleMasterAlertActivity(getContext());
            return;
        }

        if (isSubmitFailed()) return;
        updateServer();
    }

    public void updateServer() {
        appointer.updatePerfectData(mPerfectDataBean);
    }

    /**
     * Swaps the add form for the success panel, whose complete and add-child buttons close the
     * page.
     */
    public void submitSuccess() {
        ll_device_add.setVisibility(View.GONE);
        ll_device_success.setVisibility(View.VISIBLE);
    }

    public void showShakeDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("震动方式")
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
        super.takeSuccess(result);
        // Cancel and failure only defer to the base class; a successful result updates the head
        // image.
        showImg(result.getImages());
    }

    private void showImg(ArrayList<TImage> images) {
        // A null or empty result keeps any previously chosen image and path.
        if(images==null||images.size()==0){
            return;
        }
        // Only the first image is used, and its compressed path is what gets submitted.
        imagePath = images.get(0).getCompressPath();
        Glide.with(getBaseActivity()).load(new File(imagePath)).into(ll_head_img);

    }

    public void showTakePhotoDialog(){
        final TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int position) {
                // The two buttons differ only in the boolean passed to the helper; other view ids
                // do nothing.
                switch (v.getId()) {
                    case R.id.take_photo:
                        helper.takePhotoClick_head(getTakePhoto(),true);
                        break;
                    case R.id.choice_photo:
                        helper.takePhotoClick_head(getTakePhoto(),false);
                        break;
                }
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    public void showTypeErrorDialog() {
        // Passes no click listener, so the dialog keeps its own default button behaviour.
        showAlertDialog("设备类型不正确", null);
    }


    public void showAlertDialog(final String message, BaseDialog.OnClickListener onClickListener) {
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The title view is looked up in onShow because it can be found only once the
                // dialog is showing.
                TextView confirmTip = Views.find((Dialog) dialog, R.id.tv_title);
                confirmTip.setText(message);
            }
        });
        // A listener is set only when one is given; a null argument leaves the dialog's default.
        if(onClickListener!=null){
            dialog.setOnClickListener(onClickListener);
        }
        dialog.show(getChildFragmentManager(), null);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBleDeviceNotify event) {
        // Device notifications are only logged here; they do not change the bean or the UI.
        LogUtil.LogD("commId:" + event.commId + "--orderResp:" + event.orderResp);
    }

    public class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_shake_type:
                    showShakeDialog();
                    break;
                case R.id.ll_head_img:
                    showTakePhotoDialog();
                    break;
                // Both finishing buttons return to the parent navigation and broadcast the
                // master-added message before closing; add-child also opens the slave binding
                // list.
                case R.id.btn_complete:
                    AppPageDispatch.beginNavigationParent(getContext());
                    DispatchEventBusUtils.sendMsg_masterDevice_addSuccess();
                    getBaseActivity().finish();
                    break;
                case R.id.btn_add_child:
                    AppPageDispatch.beginNavigationParent(getContext());
                    AppPageDispatch.beginBindingDeviceListWithSlave(getContext());
                    DispatchEventBusUtils.sendMsg_masterDevice_addSuccess();
                    getBaseActivity().finish();
                    break;
                case R.id.btn_submit:
                    submitDevice();
                    break;

            }
        }
    }
}
