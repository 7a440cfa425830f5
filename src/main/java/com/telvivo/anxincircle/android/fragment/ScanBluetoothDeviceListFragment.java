/*
 * Scans for nearby BLE devices and lists those whose names start with "HT" and whose advertisement
 * carries matching manufacturer data. The device the user binds is returned to the calling
 * activity. onCreate checks for Bluetooth and BLE support, keeps the adapter, and asks the user to
 * turn Bluetooth on when it is off. A pull to refresh, or an accepted enable request, starts a
 * scan. The scan callback parses each advertisement with parseScanCord, skips addresses already in
 * macList and filters by the "type" extra. A bind tap stops scanning and asks the server whether
 * the device is already bound; only if it is not does the page set RESULT_OK with the device and
 * finish.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.event.EventScanBluetoothDeviceListFragment;
import com.telvivo.anxincircle.android.model.ScanBleDevice;
import com.telvivo.anxincircle.android.model.VerifyChildEquBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 扫描   蓝牙  设备列表
 */
public class ScanBluetoothDeviceListFragment extends BaseFragment {


    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;

    private int mPageSize = 10;
    private int mPage;
    /**
     * Holds the ScanBleDevice rows. startScanning empties it and the scan callback appends to it.
     */
    private BaseAdapter mBaseAdapter;

    public static ScanBluetoothDeviceListFragment newInstance() {
        return new ScanBluetoothDeviceListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Runs before mType is read. It may finish the activity and leave mBtAdapter null, which
        // toggleScan checks for.
        checkHardware();

        // The default, 0, lists every type; any other value keeps only devices whose parsed type
        // equals it.
        mType = getBaseActivity().getIntent().getIntExtra("type", 0);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false);
        return super.onCreateView(inflater, group, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        mRefreshRecyclerView = (RefreshRecyclerView) v.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        //  加载状态发生改变事件
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(final int page) {
                // A refresh clears macList so that devices found in the last scan can be listed
                // again, and startScanning empties the rows.
                mPage = page;
                macList.clear();
                toggleScan(true);
            }
        });

        //  加载更多状态发生改变事件
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                // Load more only records the page; rows come from the running scan rather than
                // from paging.
                mPage = page;

            }
        });


        initAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initAdapter() {

        mBaseAdapter = new BaseAdapter<Object>(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder<Object> holder =
                        new BaseViewHolder<Object>(LayoutInflater.from(getActivity()).inflate(R.layout.item_bluetooth_device_list, parent, false),
                                new BaseViewHolder.Callbacks2() {

                                    @Override
                                    public void bind(BaseViewHolder holder, Object data) {
                                        // The only rows this fragment adds are ScanBleDevice
                                        // objects from the scan callback, so the cast holds for
                                        // them.
                                        ScanBleDevice device = (ScanBleDevice) data;

                                        String name = device.name;
                                        String mac = device.mac;

                                        // A device without a name shows its MAC address instead.
                                        // Type 2 reads as host, and any other type as sub-device.
                                        holder.setText(R.id.tv_device_name, TextUtils.isEmpty(name) ? mac : name);
                                        holder.setText(R.id.tv_device_type, device.type == 2 ? "类型：主机" : "类型：子机");
                                    }


                                    @Override
                                    public void onItemClick(final BaseViewHolder itemHolder, View view, int position) {
                                        if (view.getId() == R.id.btn_binding) {
                                            // Scanning stops before the server check so that no
                                            // new rows arrive while the result is pending. It is
                                            // not restarted if the device turns out to be bound.
                                            toggleScan(false);
                                            final ScanBleDevice device = (ScanBleDevice) getData(position);
                                            // The server is asked with an id derived from the MAC
                                            // by DeviceUtil.macToIdentify, not with the commId
                                            // parsed from the advertisement.
                                            user_verifyChildEqu(DeviceUtil.macToIdentify(device.mac), new OnCheckNetListener() {
                                                @Override
                                                public void OnCheck(boolean isShow) {
                                                    if (isShow)
                                                        showToast("该子机已被绑定!");
                                                    else
                                                        setDataResult(device);
                                                }
                                            });

                                        }
                                    }

                                });
                // Routes taps on the bind button to onItemClick above, which checks for that id.
                holder.setItemChildViewClickListener(R.id.btn_binding);

                return holder;


            }

            @Override
            public int getItemViewType(int position) {
                // Each position is its own view type, so RecyclerView never reuses one row's
                // holder for another row.
                return position;
            }
        };
    }

    /**
     * Hands the device back under "key_bean" with RESULT_OK; the caller receives it in its result
     * callback.
     */
    public void setDataResult(ScanBleDevice device) {
        Intent intent = new Intent();
        intent.putExtra("key_bean", device);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void user_verifyChildEqu(String communication, final OnCheckNetListener listener) {
        // The progress shown here is dismissed on both the response path and the failure path.
        showProgress();
        String token = AccountUtil.getInstance().getToken();
        Map<String, String> paramsMap = Datas.paramsOf("token", token, "communication", communication);
        ServiceUtil.createService(APIService.class).user_verifyChildEqu(paramsMap).enqueue(new Callback<ApiResponseBody<VerifyChildEquBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<VerifyChildEquBean>> call, Response<ApiResponseBody<VerifyChildEquBean>> response) {
                dismissProgress();
                // Only a successful HTTP response calls the listener, passing the server's isBind
                // flag. Other codes show the HTTP message and never call the listener.
                if (response.isSuccessful()) {

                    if (listener != null) {
                        boolean isBind = response.body().getResult().isBind;
                        listener.OnCheck(isBind);
                    }
                } else {
                    showToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<VerifyChildEquBean>> call, Throwable t) {
                dismissProgress();
                showToast(t.getMessage());
            }
        });
    }


    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        mRefreshRecyclerView.showSwipeRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running scan so that the callback no longer adds rows after the page is gone.
        toggleScan(false);
        EventBus.getDefault().unregister(this);
    }

    private void toggleScan(boolean enable) {
        // Without Bluetooth hardware there is no adapter, and checkHardware has closed the page.
        if (mBtAdapter == null) return;
        if (enable) startScanning();
        else stopScanning();
    }

    private void startScanning() {
        // Stopping first keeps the callback from being registered twice, and takes back the
        // earlier scan's timer. The scan then ends on its own after 60 s.
        stopScanning();
        mBaseAdapter.removeAllData();
        mBtAdapter.startLeScan(mScanCallback);
        // Posted on the refresh view, the same view stopScanning removes it from, so that removal
        // cancels exactly this post.
        mRefreshRecyclerView.postDelayed(mStopScan, 60 * 1000);
    }

    private Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            // When the 60 s timer fires, it stops the scan directly, without the 4 s delayed end
            // that stopScanning posts.
            mBtAdapter.stopLeScan(mScanCallback);
            mRefreshRecyclerView.showNoMore();
        }
    };

    private void stopScanning() {
        // Cancels a pending 60 s auto-stop so that it cannot end a scan started after this one.
        mRefreshRecyclerView.removeCallbacks(mStopScan);
        // 保持刷新效果显示4s
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshRecyclerView.endPage();
                mRefreshRecyclerView.showNoMore();
            }
        }, 4000);

        // 停止扫描
        mBtAdapter.stopLeScan(mScanCallback);
    }




    /**
     * MAC addresses already listed in the current scan. startLeScan can report the same device
     * repeatedly, and this list keeps it to one row. It is cleared on each refresh.
     */
    private List<String> macList = new ArrayList<>();

    private BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.LogD("onLeScan>>>" + device.getName());
            String deviceName = device.getName();
            String deviceAddress = device.getAddress();

            // Unnamed devices are skipped, and only names beginning with "HT" are parsed further.
            if (TextUtils.isEmpty(deviceName)) return;
            if (deviceName.startsWith("HT")) {
                try {
                    // An address joins macList only after its row is added, so a device whose
                    // advertisement was rejected is parsed again on its next report.
                    if (macList.contains(deviceAddress)) {
                        return;
                    }
                    String scanRecordHex = DeviceUtil.bytesToHexString(scanRecord);
                    // Lowercasing makes the "ff" type check in parseScanCord and the "ffff" prefix
                    // check below match whatever case the hex helper returns.
                    String manufacturerHex = parseScanCord(scanRecordHex.toLowerCase());
                    // The manufacturer data is in lowercase hex. Characters 4–6 hold the type
                    // byte and the communication id starts at character 12. For example,
                    // "ffff02..." gives type 2. A null result or a value too short for these
                    // substrings throws, is caught below, and the advertisement is skipped.
                    if (!manufacturerHex.startsWith("ffff")) return;

                    String typeHex = manufacturerHex.substring(4, 6);

                    ScanBleDevice scanBleDevice = new ScanBleDevice();
                    scanBleDevice.name = deviceName;
                    scanBleDevice.mac = deviceAddress;
                    scanBleDevice.commId = manufacturerHex.substring(12, manufacturerHex.length());
                    // The type byte is parsed as base 16, so "02" gives 2 and "0a" gives 10.
                    scanBleDevice.type = Integer.parseInt(typeHex, 16);

                    if (mType != 0 && scanBleDevice.type != mType)
                        return;

                    mBaseAdapter.addData(BaseAdapter.AddType.LASE, scanBleDevice);
                    macList.add(deviceAddress);
                } catch (Exception e) {
                    // A parse failure only logs the message. The device is not listed, and its
                    // address stays out of macList.
                    LogUtil.LogD("scanRecord-Exception", e.getMessage());
                }

            }
        }
    };

    /**
     * 解析蓝牙广播信息中的数据
     */
    public String parseScanCord(String scanRecord) {
        String scanOrg = scanRecord;
        String dataHex = scanOrg;
        // Walks the advertisement as a series of length-prefixed structures. The first two hex
        // characters give the byte count N, which covers one type byte and N−1 value bytes. For
        // "03ffabcd…", N is 3, so dataHex is characters 2 to 8, "ffabcd"; type "ff" matches and
        // "abcd" is returned. Otherwise the structure's (N+1)*2 characters are cut off and the
        // loop reads the next one.
        while (dataHex != null) {
            // 获取分段的数据长度，int值
            String lengthHex = scanOrg.substring(0, 2);
            int lengthDec = Integer.parseInt(lengthHex, 16);
            // 未读到有效数据时，dataHex = null
            dataHex = lengthDec == 0 ? null : scanOrg.substring(2, (lengthDec + 1) * 2);
            if (dataHex == null) break;
            String typeHex = dataHex.substring(0, 2);
            String valueHex = dataHex.substring(2);
            LogUtil.LogI("scanRecord-data", "length:" + lengthDec + "--typeHex:" + typeHex + "--valueHex:" + valueHex);
            // Type ff is the manufacturer-specific data type in BLE advertising, and the first
            // such structure is returned.
            if (typeHex.equals("ff")) {
                // The log line takes the first 12 hex characters, so a value shorter than that
                // throws here as well.
                LogUtil.LogI("scanRecord-data", "factoryId: " + valueHex.substring(0, 12) + "--commID: " + valueHex.substring(12, valueHex.length()));
                return valueHex;
            }

            // 移除分段的完整数据,得到剩余的原始数据
            scanOrg = scanOrg.substring((1 + lengthDec) * 2, scanOrg.length());
            LogUtil.LogI("scanRecord-data", "scanOrg:" + scanOrg);
        }

        return null;
    }


    /**
     * ******************************************** 蓝牙开启
     */
    private int mType;

    /**
     * When Bluetooth or BLE is missing, it finishes the activity and leaves mBtAdapter null.
     */
    private void checkHardware() {
        if (!DeviceUtil.checkSupportBT(getContext()) || !DeviceUtil.checkSupportBLE(getContext())) {
            showToast("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙");
            getActivity().finish();
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = bluetoothManager.getAdapter();
        // When Bluetooth is already on, nothing starts here and the scan waits for a refresh. When
        // it is off, the result of the system dialog arrives in onActivityResult.
        if (!mBtAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, RQ_ENABLE_BT);
        }
    }

    private BluetoothAdapter mBtAdapter;
    /**
     * Request code for the enable dialog, matched in onActivityResult.
     */
    private int RQ_ENABLE_BT = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RQ_ENABLE_BT) {
            // RESULT_OK means the user turned Bluetooth on.
            if (resultCode == Activity.RESULT_OK) {
                toggleScan(true);
            } else {
                // A refusal only shows a toast, and the page stays open.
                showToast("蓝牙开启请求被拒，请手动打开蓝牙");
            }
        }
    }


    /************************************************   EventBus       *************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventScanBluetoothDeviceListFragment event) {
        // Only the type "close" finishes the activity.
        if (event.getType().equals("close")) {
            getActivity().finish();
        }
    }
}
