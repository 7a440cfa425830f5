/*
 * Lets the user find one particular BLE device over a Bluetooth LE scan and then hand it to the
 * connection service, or close the page once the service reports that device connected. The device
 * name, image and MAC address come from the hosting activity's intent. The hardware check runs
 * before anything else, and the first scan starts 500 ms after loadData. During a scan,
 * advertisements from devices whose names begin with "HT" are parsed for their
 * manufacturer-specific record and matched by address against the wanted MAC. A match stops the
 * scan and shows the connect button. If the MAC is not seen within 60 s, the scan is stopped and
 * the error text and the rescan button are shown instead.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.impl.OnConnectStateListener;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventScanSlaveBleDeviceFragment;
import com.telvivo.anxincircle.android.model.ScanBleDevice;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.Views;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanSlaveBleDeviceFragment extends BaseFragment {
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult compares against it to start
     * scanning once the user agrees.
     */
    private int RQ_ENABLE_BT = 1;
    private String name;
    private String img;
    private String mMac;
    private ImageView img_logo;
    private TextView tv_device_name;

    private TextView tv_scaning;//扫描非结果状态
    private TextView tv_scaned;//扫描结束-成功
    private TextView tv_info_error; //异常信息扫描失败
    private String mInfoError;

    private LinearLayout ll_btn; //扫描成功后显示的按钮区
    private Button btn_scan;     //重新扫描
    private Button btn_link;     //连接设备

    /**
     * Written only by toggleScan as the negation of its argument, so it is true after scanning was
     * switched off.
     */
    private boolean isScanedState; //扫描是否已停止
    /**
     * Set by scanResult once the wanted address is seen and cleared at each scan start; both the
     * scan callback and the 60 s timeout check it.
     */
    private boolean isSlaveScaned;
    /**
     * Stays null when checkHardware finds no Bluetooth or BLE support, which makes toggleScan a
     * no-op.
     */
    private BluetoothAdapter mBtAdapter;

    public static ScanSlaveBleDeviceFragment newInstance() {
        return new ScanSlaveBleDeviceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        checkHardware();
        // Name and image are only displayed; the "mac" extra is the address every scan result is
        // compared against.
        name = getBaseActivity().getIntent().getStringExtra("name");
        img = getBaseActivity().getIntent().getStringExtra("img");

        mMac = getBaseActivity().getIntent().getStringExtra("mac");
        // The listener is attached only when the service already holds a device for this address.
        // Otherwise a connection never closes this screen by itself. onDestroy takes it back.
        final BleEquipDevice bleEquipDeviceById = BleEquipService.getBleEquipDeviceById(DeviceUtil.macToIdentify(mMac));
        if (bleEquipDeviceById != null) {
            bleEquipDeviceById.setOnConnectStateListener(mOnConnectStateListener);
        }
    }

    /**
     * Created with the fragment, so it already exists when onCreate attaches it to the service's
     * device.
     */
    private OnConnectStateListener mOnConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onConnectState(boolean state) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a successful connection acts, showing a toast and closing the activity;
                    // a false state leaves the page as it is.
                    if (state) {
                        showToast("蓝牙设备，" + name + "已连接");
                        getBaseActivity().finish();
                    }
                }
            });

        }

        @Override
        public void onConnectBegin() {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is passed to BaseFragment.onCreateView in the container argument
        // instead of being returned directly.
        container = (ViewGroup) inflater.inflate(R.layout.fragment_scan_slave_ble_device, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        img_logo = (ImageView) view.findViewById(R.id.img_logo);
        tv_device_name = Views.find(view, R.id.tv_device_name);
        tv_scaning = Views.find(view, R.id.tv_scaning);
        tv_scaned = Views.find(view, R.id.tv_scaned);
        tv_info_error = Views.find(view, R.id.tv_info_error);
        ll_btn = Views.find(view, R.id.ll_btn);
        btn_scan = Views.find(view, R.id.btn_scan);
        btn_link = Views.find(view, R.id.btn_link);

        // The page opens in the "scanning" state, with the result text, the error text and the
        // button area hidden.
        tv_scaning.setVisibility(View.VISIBLE);
        tv_scaned.setVisibility(View.GONE);
        tv_info_error.setVisibility(View.GONE);
        ll_btn.setVisibility(View.GONE);

        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginScan();
            }
        });
        btn_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is requested by MAC through the event dispatcher, and the
                // activity closes without waiting for the outcome.
                DispatchEventBusUtils.sendBleServiceConnect(mMac);
                showToast("正在连接蓝牙设备，请稍后...");
                getBaseActivity().finish();
            }

        });
    }

    /**
     * Puts the views back into the scanning state before scanning restarts; used for the first
     * scan and by the rescan button.
     */
    public void beginScan() {
        tv_scaning.setVisibility(View.VISIBLE);
        tv_scaned.setVisibility(View.GONE);
        tv_info_error.setVisibility(View.GONE);
        ll_btn.setVisibility(View.GONE);
        toggleScan(true);
    }

    @Override
    public void loadData() {
        ImageDisplayUtil.displayImage(img, img_logo);
        tv_device_name.setText(name);

        // The first scan starts 500 ms after the name and image are set, posted on the name view's
        // handler.
        tv_device_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginScan();
            }
        }, 500);
    }

    /**
     * Returns the given device to the calling activity under "key_bean" with RESULT_OK and closes
     * it.
     */
    public void setDataResult(ScanBleDevice device) {
        Intent intent = new Intent();
        intent.putExtra("key_bean", device);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scanning is stopped before the EventBus subscription and the connect listener are
        // released, so no scan callback keeps running for a destroyed page.
        toggleScan(false);
        EventBus.getDefault().unregister(this);
        // The device is looked up again by the same identifier as in onCreate so the listener set
        // there can be detached.
        BleEquipDevice bleEquipDeviceById = BleEquipService.getBleEquipDeviceById(DeviceUtil.macToIdentify(mMac));
        if (bleEquipDeviceById != null) bleEquipDeviceById.setOnConnectStateListener(null);
    }

    //===========设备扫描

    private void toggleScan(boolean enable) {
        // Without Bluetooth hardware there is no adapter, and checkHardware has closed the page.
        if (mBtAdapter == null) return;
        if (enable) {
            startScanning();
            // The found flag is cleared after startLeScan, so every new scan waits for a fresh
            // match.
            isSlaveScaned = false;

        } else {
            stopScanning();
        }
        // For example, toggleScan(false) from scanResult leaves isScanedState true.
        isScanedState = !enable;
    }

    /**
     * 开始扫描
     */
    private void startScanning() {
        // Each start also posts a 60 000 ms timeout on the scanning text view; a timeout from an
        // earlier scan still fires if its scan was restarted.
        mBtAdapter.startLeScan(mScanCallback);//扫描回调
        //一分钟后停止扫描
        tv_scaning.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The device was not found: the scan stops, and the error and the rescan button
                // are shown.
                if (isSlaveScaned) return;
                // Stops scanning before the views switch to the "not found" state that offers only
                // the rescan button.
                toggleScan(false);
                tv_scaning.setVisibility(View.GONE);
                tv_scaned.setVisibility(View.VISIBLE);
                tv_info_error.setVisibility(View.VISIBLE);
                ll_btn.setVisibility(View.VISIBLE);
                btn_scan.setVisibility(View.VISIBLE);
                btn_link.setVisibility(View.GONE);
            }
        }, 60000);
    }

    /**
     * 停止扫描
     */
    private void stopScanning() {
        mBtAdapter.stopLeScan(mScanCallback);

    }

    /**
     * Filters advertisements in order: once the target is found, nameless devices, names without
     * the "HT" prefix, then records whose manufacturer data does not begin with "ffff".
     */
    private BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.LogD("onLeScan>>>" + device.getName());
            String devName = device.getName();
            String purePhysAddr = device.getAddress();

            // Later advertisements are ignored once the target has been matched.
            if (isSlaveScaned) {
                return;
            }
            //排除信息不完整的
            if (TextUtils.isEmpty(devName)) {
                return;
            }

            //只处理名称以HT开头的蓝牙信标
            if (devName.startsWith("HT")) {
                try {
                    // The raw scan record is turned into hex and lowercased, because parseScanCord
                    // compares the type field with "ff".
                    String scanRecordHexString = DeviceUtil.bytesToHexString(scanRecord);
                    String manufacturerHex = parseScanCord(scanRecordHexString.toLowerCase());
                    // Any parsing failure, such as a short record that makes substring throw, ends
                    // up in the catch below and drops that advertisement.
                    if (!manufacturerHex.startsWith("ffff")) {
                        return;
                    }

                    LogUtil.LogD("LeScanCallback", devName + "--" + purePhysAddr);
                    // Offsets count hex characters: characters 4 to 6 are the third byte, parsed
                    // as the device type; e.g. "ffff0a..." gives type 10. The comm id is
                    // everything from character 12 onward.
                    String deviceTypeStr = manufacturerHex.substring(4, 6);
                    String commIdStr = manufacturerHex.substring(12, manufacturerHex.length());
                    ScanBleDevice bean = new ScanBleDevice();
                    bean.name = devName;
                    bean.mac = purePhysAddr;
                    bean.commId = commIdStr;
                    bean.type = Integer.parseInt(deviceTypeStr, 16);

                    String identifyStr = DeviceUtil.macToIdentify(purePhysAddr);
                    // Only the address decides the match; it is uppercased here and compared
                    // ignoring case in updateDataList.
                    updateDataList(identifyStr.toLowerCase(), purePhysAddr.toUpperCase());

                } catch (Exception e) {
                    LogUtil.LogD("scanRecord-Exception", e.getMessage());
                }
            }
        }
    };

    /**
     * Walks the hex advertising data as length-type-value entries until it reaches the
     * manufacturer-specific type "ff", and returns that entry's payload. For example, "020106"
     * followed by "09ffaabbccddeeff1122" skips the first entry, whose length is 2, type "01" and
     * value "06", then returns "aabbccddeeff1122". A zero length byte returns null.
     */
    public String parseScanCord(String scanCord) {
        String scanOrg = scanCord;

        while (true) {
            // The first byte is the entry length in bytes, and it includes the one-byte type, so
            // the payload takes (length - 1) * 2 hex characters.
            int length = Integer.parseInt(scanOrg.substring(0, 2), 16);
            if (length == 0) {
                return null;
            }

            String typeHex = scanOrg.substring(2, 4);//前两位类型
            String valueHex = scanOrg.substring(4, 4 + (length - 1) * 2);//后面的payload
            LogUtil.LogI("scanRecord-data", "length:" + length + "--typeHex:" + typeHex + "--valueHex:" + valueHex);
            if (typeHex.equals("ff")) {
                // factoryId and commID are only logged; the whole payload is what gets returned.
                String factoryId = valueHex.substring(0, 12);//生产代码
                String commID = valueHex.substring(12, valueHex.length());
                LogUtil.LogI("scanRecord-data", "factoryId: " + factoryId + "--commID: " + commID);
                scanOrg = valueHex;
                break;
            }
            // Advances past the current entry: 4 hex characters of length and type plus the
            // payload.
            scanOrg = scanOrg.substring(4 + (length - 1) * 2, scanOrg.length());
            LogUtil.LogI("scanRecord-data", "scanOrg:" + scanOrg);
        }
        return scanOrg;
    }

    public void updateDataList(String phyDeviceIdentify, String purePhysAddr) {

        if (purePhysAddr == null) {
            return;
        }
        try {
            // The scan result counts only when its address equals the MAC from the intent,
            // ignoring case.
            if (mMac.equalsIgnoreCase(purePhysAddr)) {
                scanResult();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Marks the target as found, stops the scan and shows the success text with only the connect
     * button.
     */
    public void scanResult() {
        isSlaveScaned = true;
        toggleScan(false);
        tv_scaning.setVisibility(View.GONE);
        tv_scaned.setVisibility(View.VISIBLE);
        tv_info_error.setVisibility(View.GONE);
        ll_btn.setVisibility(View.VISIBLE);
        btn_link.setVisibility(View.VISIBLE);
        btn_scan.setVisibility(View.GONE);
    }

    //========Activty-field-start==============

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled; agreement starts a scan, refusal asks the
        // user to switch Bluetooth on by hand.
        if (requestCode == RQ_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                toggleScan(true);
            } else {
                showToast("蓝牙开启请求被拒，请手动打开蓝牙");
            }
        }
    }

    /**
     * 检查硬件，ble设备和蓝牙
     */
    private void checkHardware() {
        // Without Bluetooth or BLE support the activity is finished and mBtAdapter is left null,
        // so later scan calls return early.
        if (!DeviceUtil.checkSupportBT(getContext())
                || !DeviceUtil.checkSupportBLE(getContext())) {
            showToast("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙");
            getActivity().finish();
            return;
        }
        final BluetoothManager btManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = btManager.getAdapter();
        // A disabled adapter triggers the system enable prompt; the answer arrives in
        // onActivityResult.
        if (!mBtAdapter.isEnabled()) {
            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, RQ_ENABLE_BT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventScanSlaveBleDeviceFragment event) {
        if (event.getType().equals("close")) {
        }
    }
}
