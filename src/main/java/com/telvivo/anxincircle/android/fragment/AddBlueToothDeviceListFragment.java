/*
 * Scans for nearby Bluetooth LE devices and lists each one found once; tapping a row stops the
 * scan, stores the device in F.bluetoothDevice and opens the device-addition page. onCreate
 * registers with EventBus and runs checkHardware, which closes the page when Bluetooth or BLE is
 * missing and asks the system to turn Bluetooth on when it is off. Scanning runs between onResume
 * and onPause, restarts on pull-to-refresh, and stops by itself after a minute through the posted
 * mStopScan runnable. A "close" event received on the main thread finishes the hosting activity.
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

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.event.EventAddBlueToothDeviceListFragment;
import com.telvivo.anxincircle.android.model.BleDevice;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加设备列表
 */
public class AddBlueToothDeviceListFragment extends BaseFragment {

    /**
     * Not inflated separately: initView takes it from inside mRefreshRecyclerView.
     */
    private RecyclerView mRecyclerView;
    private RefreshRecyclerView mRefreshRecyclerView;
    private BaseAdapter mBaseAdapter;

    /**
     * Page number handed over by the refresh and load-more actions.
     */
    private int mPage;
    private int mPageSize = 10;

    /**
     * Stays null until checkHardware finds both Bluetooth and BLE support, which is why toggleScan
     * checks it first.
     */
    private BluetoothAdapter mBtAdapter;
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult matches results against it.
     */
    private int RQ_ENABLE_BT = 1;

    public static AddBlueToothDeviceListFragment newInstance() {
        return new AddBlueToothDeviceListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps close events arriving for the
        // fragment's whole lifetime, even while paused.
        EventBus.getDefault().register(this);
        // Runs before any view exists, so it may finish the activity and leave mBtAdapter null
        // before initView is called.
        checkHardware();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared refresh-recycler layout is inflated here and handed to the base class as its
        // container.
        return super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.fragment_common_refreshrecyclerview, container, false), savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mRefreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();

        // A pull-to-refresh restarts the scan, and startScanning clears the list first.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
                toggleScan(true);
            }
        });

        // Load-more only records the page, because devices come only from the running scan.
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage = page;
            }
        });

        initAdapter();
        // initAdapter must run first, or this would attach a null adapter.
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initAdapter(){
        // Items are raw BluetoothDevice objects held as Object, cast back in bind and onItemClick.
        mBaseAdapter = new BaseAdapter<Object>(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {

                BaseViewHolder baseViewHolder = new BaseViewHolder(LayoutInflater.from(AddBlueToothDeviceListFragment.this.getActivity()).inflate(R.layout.item_bluetooth_device_list, parent, false), new BaseViewHolder.Callbacks2() {
                    @Override
                    public void bind(BaseViewHolder holder, Object item) {
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) item;
                        String name = bluetoothDevice.getName();
                        String address = bluetoothDevice.getAddress();
                        // Devices that advertise no name (null or "") are shown by their address
                        // instead.
                        holder.setText(R.id.tv_device_name, TextUtils.isEmpty(name) ? address : name);
                    }

                    @Override
                    public void onItemClick(BaseViewHolder holder, View view, int position) {
                        // Stopping first removes the pending timer and keeps the scan callback
                        // from adding rows after leaving the page.
                        toggleScan(false);
                        BluetoothDevice data = (BluetoothDevice) getData(position);
                        BleDevice bleDevice = new BleDevice();
                        bleDevice.address = data.getAddress();
                        // The chosen device is kept in the static F.bluetoothDevice; only the
                        // context goes to the dispatcher.
                        F.bluetoothDevice = data;//缓存蓝牙对象
                        AppPageDispatch.beginDeviceAdditionData(AddBlueToothDeviceListFragment.this.getContext());
                    }
                });
                // Enables child-view clicks on each row's bind button.
                baseViewHolder.setItemChildViewClickListener(R.id.btn_binding);
                return baseViewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Each position gets its own view type, so RecyclerView never hands a holder made
                // for one row to another row.
                return position;
            }
        };
    }

    @Override
    public void loadData() {
        // Only shows the swipe-refresh indicator; scanning is started by onResume or the refresh
        // action.
        mRefreshRecyclerView.showSwipeRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after initView, so the views toggleScan uses are in place; together with
        // onPause this limits scanning to while the page is visible.
        toggleScan(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleScan(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void toggleScan(boolean isEnable) {
        // Without Bluetooth hardware there is no adapter, and checkHardware has closed the page.
        if (mBtAdapter == null) return;
        if (isEnable) {
            startScanning();
        } else {
            stopScanning();
        }
    }

    private void startScanning() {
        // Stopping first removes any pending timer and a running scan, so one callback is never
        // registered twice; the list is then emptied so a rescan starts fresh.
        stopScanning();
        mBaseAdapter.removeAllData();

        mBtAdapter.startLeScan(mScanCallback);
        // Each scan ends by itself after 60000 ms (one minute), and the list is then marked as
        // having no more items. Stopping a scan takes its timer back.
        mRefreshRecyclerView.postDelayed(mStopScan, 60000);
    }

    /**
     * Kept as a single instance so removeCallbacks in stopScanning can find and cancel the posted
     * copy.
     */
    private Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            mBtAdapter.stopLeScan(mScanCallback);
            mRefreshRecyclerView.showNoMore();
        }
    };

    private void stopScanning() {
        // Also called at the start of every scan, so the paging and no-more state is reset each
        // time.
        mRefreshRecyclerView.removeCallbacks(mStopScan);
        mRefreshRecyclerView.endPage();
        mRefreshRecyclerView.showNoMore();
        mBtAdapter.stopLeScan(mScanCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled; RESULT_OK starts a scan, and any other
        // result leaves the list empty with a toast.
        if (requestCode == RQ_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                toggleScan(true);
            } else {
                showToast("蓝牙开启请求被拒，请手动打开蓝牙");
            }
        }
    }

    private void checkHardware() {
        // A device lacking either Bluetooth or BLE closes the page before any adapter is fetched.
        if (!DeviceUtil.checkSupportBT(getContext()) || !DeviceUtil.checkSupportBLE(getContext())) {
            showToast("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙");
            getActivity().finish();
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = bluetoothManager.getAdapter();
        // When Bluetooth is off the user is asked to turn it on, and onActivityResult starts the
        // scan if they agree.
        if (!mBtAdapter.isEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, RQ_ENABLE_BT);
        }
    }

    /**
     * The same callback object is passed to startLeScan and stopLeScan, so stopping matches the
     * scan that was started.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.LogD("onLeScan>>>" + device.getName());
            // A device is reported again for each advertisement it sends; since BluetoothDevice
            // equality compares addresses, each device gets only one row.
            if (!mBaseAdapter.getData().contains(device))
                mBaseAdapter.addData(BaseAdapter.AddType.LASE, device);

        }
    };

    /**
     * 收到 "close" 事件时关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventAddBlueToothDeviceListFragment event) {
        // Any event type other than "close" is ignored.
        if (event.getType().equals("close"))
            getActivity().finish();
    }
}
