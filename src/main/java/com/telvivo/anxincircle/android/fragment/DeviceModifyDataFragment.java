/*
 * Edits one bound device, taken from the activity's 'key_ower_equest_info' extra: head image,
 * nickname and, for devices not of type 1, an emergency number. Submitting from the confirm menu
 * item validates the form; for type 1 the appointer saves straight away, otherwise the new name
 * and number are first written to the sub-device over Bluetooth. That write is a chain: connect if
 * needed, then ActionSetSlaveName, whose success starts ActionSetSlavePhone, whose success asks
 * the appointer to save. A connection listener put on the BleEquipDevice from BleEquipService
 * drives the chain and is cleared in onDestroy.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseTakePhotoFragment;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.command.Command25;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnConnectStateListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionSetSlaveName;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionSetSlavePhone;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.dialog.TakePhotoDialog;
import com.telvivo.anxincircle.android.fragment.appointer.DeviceModifyDataAppointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.jph.takephoto.model.TResult;

public class DeviceModifyDataFragment extends BaseTakePhotoFragment {
    private DeviceModifyDataAppointer appointer = new DeviceModifyDataAppointer(this);

    /**
     * Null when the extra is missing; loadData and submitDevice then do nothing.
     */
    private OwerEquBean mOwerEquBean;
    private MyOnclickListener onclickListener = new MyOnclickListener();
    /**
     * The device that last got this page's connection listener, kept so onDestroy can clear it.
     */
    private BleEquipDevice mSlaveBle;
    public static DeviceModifyDataFragment newInstance() {
        return new DeviceModifyDataFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service keeps the slave: its connection must not keep calling this closed page.
        if (mSlaveBle != null) mSlaveBle.setOnConnectStateListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Read from the starting intent; loadData fills the form from it and submit sends its ids.
        mOwerEquBean = (OwerEquBean) getActivity().getIntent().getSerializableExtra("key_ower_equest_info");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_modify_data, container, false);

        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        // Only the head image takes clicks here; submitting comes from the options menu.
        ll_head_img = Views.find(view, R.id.ll_head_img);
        ll_head_img.setOnClickListener(onclickListener);
        ll_change_tel = Views.find(view, R.id.ll_change_tel);
        tv_device_type = Views.find(view, R.id.tv_device_type);
        et_nickname = Views.find(view, R.id.et_nickname);
        et_tel = Views.find(view, R.id.et_tel);
    }



    @Override
    public void loadData() {
        if (mOwerEquBean == null)
            return;

        // Type 1 gets the first label and a hidden phone row; any other type gets the second label
        // and a visible phone row.
        tv_device_type.setText(mOwerEquBean.type == 1 ? "主机" : "子机");
        ll_change_tel.setVisibility(mOwerEquBean.type == 1? View.GONE : View.VISIBLE);
        ImageDisplayUtil.displayImage(mOwerEquBean.equHead,ll_head_img);
        et_nickname.setText(mOwerEquBean.equNickname);
        // The phone field starts from criticalTel.
        et_tel.setText(mOwerEquBean.criticalTel);

    }


    private ImageView ll_head_img;
    private View ll_change_tel;
    private TextView tv_device_type;
    private EditText et_nickname;
    private EditText et_tel;


    /**
     * Path of the newly chosen head image, set by takeSuccess; stays null until the user picks one
     * and is sent as it is.
     */
    private String imagePath;


    public class MyOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_head_img:
                    showTakePhotoDialog();
                    break;
            }
        }
    }

    public void showTakePhotoDialog(){
        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.setOnClickListener(takePhotoHeadListener());
        dialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // showFirstImage previews the result in the head view and returns the path that submit
        // sends.
        imagePath = showFirstImage(result, ll_head_img);
    }

    public void submitDevice(){
        // An empty nickname is rejected for both types before anything else.
        if (isSubmitFailed())
            return;

        if (mOwerEquBean == null)
            return;

        if (mOwerEquBean.type == 1){
            // Type 1 saves image and nickname only; the phone argument is null and no Bluetooth
            // write happens.
            appointer.user_editOwerEqu(1,mOwerEquBean.userEquId+"",imagePath,et_nickname.getText().toString(),null);
        }else{
            if (TextUtils.isEmpty(et_nickname.getText().toString())){
                showToast("请输入设备昵称");
                return;
            }
            final String name = et_nickname.getText().toString();
            // Command25.checkName decides whether the name fits the device; the toast tells the
            // user the limit.
            if (!Command25.checkName(name)){
                showToast("设备昵称最多2个中文字符或者4个英文字符");
                return;
            }
            if (TextUtils.isEmpty(et_tel.getText().toString())){
                showToast("请输入紧急电话");
                return;
            }
            final String tel = et_tel.getText().toString();
            // Length is counted in characters: a 10-character entry is rejected, and any
            // 11-character entry passes this check.
            if (tel.length()!=11){
                showToast("紧急电话必须为11位");
                return;
            }
            // Name and phone are held as finals so the network check's callback can start the
            // Bluetooth write with them.
            appointer.checkNetCan(new OnCheckNetListener() {
                @Override
                public void OnCheck(boolean isConnected) {
                    setSlaveName(name, tel);
                }
            });

        }

    }

    public void setSlaveName(final String name, final String tel){
        // The sub-device is looked up by the bean's communication value; if none is found, nothing
        // is written and nothing is saved.
        final BleEquipDevice slaveBle = BleEquipService.getBleEquipDeviceById(mOwerEquBean.communication);
        if (slaveBle == null){
            showToast("未找到设备");
            return;
        }

        // Built first but started last: the name action's response starts it, and only its own
        // response saves to the server with type 2.
        final ActionSetSlavePhone setPhoneAction = new ActionSetSlavePhone(slaveBle, new OnTransactionListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onResponse(int resNo, Object object) {
                appointer.user_editOwerEqu(2,mOwerEquBean.userEquId+"",imagePath,name,tel);
            }

            @Override
            public void onError(String errno, String errmsg) {
                showToast(errmsg);

            }

            @Override
            public void onEnd() {
                // onEnd of either action clears the progress shown when connecting began.
                dismissProgress();
            }});

        final ActionSetSlaveName setNameAction = new ActionSetSlaveName(slaveBle, new OnTransactionListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onResponse(int resNo, Object object) {
                // The phone is written only after the name succeeds; a name error stops the chain
                // with a toast and nothing is saved.
                setPhoneAction.setPhone(tel);
                setPhoneAction.start();
            }

            @Override
            public void onError(String errno, String errmsg) {
                showToast(errmsg);

            }

            @Override
            public void onEnd() {
                dismissProgress();

            }});

        // Set again on every submit, so each attempt's callbacks use that attempt's name and
        // phone. onDestroy takes it back.
        mSlaveBle = slaveBle;
        slaveBle.setOnConnectStateListener(new OnConnectStateListener() {

            private void connBegin(){
                showProgress();
                showToast("子机蓝牙连接中...");
            }

            private void connResult(boolean isConnect){
                dismissProgress();
                // A failed connection offers a retry dialog whose ok button calls startConnecting
                // again, which reports back through this same listener.
                if (!isConnect){
                    showAlertDialog("子机蓝牙未连接","重新连接", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View v, int position) {
                            switch (v.getId()){
                                case R.id.ok_btn:
                                    slaveBle.startConnecting();

                                    break;
                            }
                        }
                    });
                }else{
                    showToast("子机蓝牙已连接");
                    // A successful connection starts the name write, the first step of the chain.
                    setNameAction.setName(name);
                    setNameAction.start();
                }
            }


            @Override
            public void onConnectState(final boolean isConnect) {
                // Both callbacks post to the activity's UI thread before showing progress, toasts
                // or dialogs.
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
        });

        BleEquipDevice bleAnxiCore = BleEquipService.getBleEquipDeviceMaster();
        // Writes at once only when both the sub-device and the master device are connected;
        // otherwise it connects the sub-device and the listener starts the write on success.
        if (slaveBle.isConnect() && bleAnxiCore.isConnect()){
            setNameAction.setName(name);
            setNameAction.start();
        }else{
            slaveBle.startConnecting();
        }
    }

    /**
     * Like a plain alert, but it also relabels the ok button and uses the caller's click handler.
     */
    public void showAlertDialog(final String message, final String btnTitle, BaseDialog.OnClickListener listener){
        MessageOneAlertDialog dialog = new MessageOneAlertDialog();
        dialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((TextView)Views.find((Dialog)dialog, R.id.tv_title)).setText(message);
                ((Button)Views.find((Dialog)dialog, R.id.ok_btn)).setText(btnTitle);
            }


        });
        dialog.setOnClickListener(listener);
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Returns true, after a toast, when the nickname is empty.
     */
    public boolean isSubmitFailed(){
        if (TextUtils.isEmpty(et_nickname.getText().toString())){
            showToast("请输入设备昵称");
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sure, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The confirm item is the only thing here that calls submitDevice.
        if (item.getItemId() == R.id.action_sure) {
            submitDevice();
        }

        return super.onOptionsItemSelected(item);
    }
}
