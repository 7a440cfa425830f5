/*
 * Lists the user's own BLE devices and runs a BLE scan that marks each listed device as found when
 * a nearby advertisement matches it. A refresh asks the appointer for the list, and respList
 * installs it behind a header row and starts a 15-second scan. The scan callback filters
 * advertisements, parses their manufacturer-specific data and turns the MAC into an identifier,
 * which it looks up in a position map filled as rows bind. When the found count reaches the list
 * size, or the user presses continue after a partial scan, beginNavigation stores the first device
 * as master and the rest as slaves, starts the BLE device service and moves to the navigation page
 * after three seconds. The flags isScanedState, isMasterScaned and isBeginNavigation are shared by
 * the scan callback, the header row and the button handlers, and they decide which of these steps
 * may run.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseAdapter;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.base.BaseViewHolder;
import com.telvivo.anxincircle.android.event.EventScanMineBleDeviceFragment;
import com.telvivo.anxincircle.android.fragment.appointer.ScanMineBleDeviceAppointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.model.ScanBleDevice;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanMineBleDeviceFragment extends BaseFragment{
    /**
     * Presenter that performs the device-list request and delivers its reply back through
     * respList.
     */
    private ScanMineBleDeviceAppointer appointer=new ScanMineBleDeviceAppointer(this);

    /**
     * Taken from the launching intent's "type" extra in onCreate, 0 when absent.
     */
    private int mType;
    /**
     * Last page number reported by the refresh or load-more action; the request itself always asks
     * for page 1 of 30.
     */
    private int mPage;
    private int mPageSize=10;
    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    /**
     * Request code for the system enable-Bluetooth dialog, matched in onActivityResult.
     */
    private int RQ_ENABLE_BT=0x01;
    /**
     * Stays null when checkHardware finds no Bluetooth or BLE support, and toggleScan checks for
     * that.
     */
    private BluetoothAdapter mBtAdapter;
    private List<String> macList=new ArrayList<>();
    /**
     * Maps a lowercased communication id to the adapter position of its row; entries appear only
     * when a row is bound, so updateDataList cannot match a device whose row has not been bound
     * yet.
     */
    private Map<String,Integer> mCommIdIndexMap=new HashMap<>();
    /**
     * False while scanning and true once a scan has stopped; the header row reads it to choose
     * between the scanning and finished views.
     */
    private boolean isScanedState;
    private BaseAdapter mBaseAdapter;
    /**
     * Device list without the header; its first element is treated as the master device and the
     * rest as slaves.
     */
    private List<OwerEquBean> mOwerEquBeanList;
    /**
     * Built by getErrorInfo from the devices still unfound, and shown in the header.
     */
    private String mInfoError;
    /**
     * Set when the row at adapter position 1, the first listed device, is found during the current
     * scan.
     */
    private boolean isMasterScaned;
    /**
     * Latch so navigation runs at most once for this fragment; nothing resets it.
     */
    private boolean isBeginNavigation;


    public static ScanMineBleDeviceFragment newInstance() {
        return new ScanMineBleDeviceFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventBusListener can receive events
        // for the fragment's whole lifetime.
        EventBus.getDefault().register(this);

        // May finish the activity on unsupported hardware; otherwise sets mBtAdapter and, if
        // Bluetooth is off, asks the user to turn it on, which continues in onActivityResult.
        checkHardware();//开启蓝牙页面
        Intent intent=getBaseActivity().getIntent();
        mType=intent.getIntExtra("type",0);

        // Starts with an empty found-device set, so the counts compared with the list size come
        // only from this page.
        BleEquipService.clearScanDevice();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_common_refreshrecyclerview,container,false);
        // The inflated layout is handed to BaseFragment.onCreateView as the container, and its
        // return value becomes the fragment's view.
        rootView=super.onCreateView(inflater,(ViewGroup)rootView,savedInstanceState);
        return rootView;

    }

    @Override
    protected void initView(View rootView) {
        mRefreshRecyclerView=(RefreshRecyclerView)rootView.findViewById(R.id.rrv_refresh_recycleview);
        mRecyclerView=mRefreshRecyclerView.getRecyclerView();

        // Both actions ignore the page they receive when requesting: each asks for the first page
        // of up to 30 devices, and the reply arrives in respList.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage=page;
                appointer.user_findOwerEquList(1,30);
            }
        });

        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage=page;
                appointer.user_findOwerEquList(1,30);
            }
        });


        // The adapter must exist before it is set on the RecyclerView and before its item
        // decoration is read.
        initAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);

        mRecyclerView.addItemDecoration(mBaseAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initAdapter(){
        // The data is one plain Object at position 0 for the header, followed by the OwerEquBean
        // rows.
        mBaseAdapter=new BaseAdapter<Object>(getActivity()){

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder baseViewHolder;
                if(viewType==0){
                     baseViewHolder=new BaseViewHolder(LayoutInflater.from(getActivity()).
                            inflate(R.layout.item_scan_mine_ble_device_head,parent,false),
                            new BaseViewHolder.Callbacks2() {
                                @Override
                                public void bind(BaseViewHolder helper, Object item) {
                                    // Every control starts hidden on each bind, so a rebind after
                                    // a rescan or a state change shows only what the current state
                                    // needs.
                                    final TextView tv_info_error=(TextView)helper.getView(R.id.tv_info_error);
                                    tv_info_error.setVisibility(View.GONE);
                                    final LinearLayout ll_btn=(LinearLayout)helper.getView(R.id.ll_btn);
                                    ll_btn.setVisibility(View.GONE);
                                    final Button btn_scan=(Button)helper.getView(R.id.btn_scan);
                                    btn_scan.setVisibility(View.GONE);//重新扫描
                                    final Button btn_link=(Button)helper.getView(R.id.btn_link);
                                    btn_link.setVisibility(View.GONE);//继续连接
                                    if(isScanedState){//扫描完成
                                        helper.getView(R.id.tv_scaning).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_scaned).setVisibility(View.VISIBLE);

                                        if(isMasterScaned){//当前页面有主机
                                            if(mOwerEquBeanList.size()==BleEquipService.getScanDeviceSize()) {//扫出来的设备数量和列表一样
                                                beginNavigation();
                                            }else{//不一样 ，在扫描设备显示有问题，如显示2个，扫出了3个,需要异常处理
                                                // The devices not found are listed, and the user
                                                // rescans or continues with the devices found
                                                // (btn_link).
                                                //因为还要用这个蓝牙模块去连接设备，所以停止扫描后就不要再开启扫描了;
                                                tv_info_error.setVisibility(View.VISIBLE);
                                                tv_info_error.setText(mInfoError);
                                                ll_btn.setVisibility(View.VISIBLE);
                                                btn_scan.setVisibility(View.VISIBLE);//重新扫描
                                                btn_link.setVisibility(View.VISIBLE);//继续连接
                                            }
                                        }else{//当前页面没有主机
                                            //显示头部信息
                                            tv_info_error.setVisibility(View.VISIBLE);
                                            tv_info_error.setText(mInfoError);
                                            ll_btn.setVisibility(View.VISIBLE);
                                            // Without the master found, only rescan is offered,
                                            // not continue.
                                            btn_scan.setVisibility(View.VISIBLE);
                                        }
                                    }else {//扫描中
                                        helper.getView(R.id.tv_scaning).setVisibility(View.VISIBLE);
                                        helper.getView(R.id.tv_scaned).setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onItemClick(BaseViewHolder helper, View childView, int position) {
                                    // Rescan shows the swipe-refresh to reload the list; respList
                                    // then clears the found devices and restarts the scan.
                                    if(childView.getId()==R.id.btn_scan){//重新扫描
                                        loadData();
                                    }else if(childView.getId()==R.id.btn_link){//继续连接
                                        // Clearing the finished flag lets beginNavigation pass its
                                        // guard, so the user can proceed with the devices found so
                                        // far.
                                        isScanedState=false;
                                        beginNavigation();
                                    }
                                }
                            });
                    baseViewHolder.setItemChildViewClickListener(R.id.btn_scan,R.id.btn_link);
                }else{
                    baseViewHolder=new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_scan_mine_ble_device_list,parent,false), new BaseViewHolder.Callbacks2() {
                        @Override
                        public void bind(BaseViewHolder helper, Object item) {
                            OwerEquBean owerEquBean=(OwerEquBean)item;
                            // Keyed by the lowercased communication id so it matches the
                            // lowercased identifier built from a scanned MAC in the scan callback.
                            mCommIdIndexMap.put(owerEquBean.communication.toLowerCase(),helper.getAdapterPosition());//更新一下位置
                            ImageView img_logo=(ImageView)helper.getView(R.id.img_logo);
                            ImageDisplayUtil.displayImage(owerEquBean.equHead, img_logo);
                            String equName=owerEquBean.equNickname;
                            // Rows with no nickname show 未知; type 1 is labelled master and any
                            // other value slave.
                            helper.setText(R.id.tv_device_name,TextUtils.isEmpty(equName)?"未知":equName);
                            helper.setText(R.id.tv_device_type,owerEquBean.type==1?"类型：主机":"类型：子机");
                            // The selected state drives the status view's look, and its text
                            // switches between found and still scanning.
                            helper.getView(R.id.tv_state).setSelected(owerEquBean.isScan);
                            TextView tv_state=(TextView)helper.getView(R.id.tv_state);
                            if(owerEquBean.isScan) {
                                tv_state.setText("已扫描");

                            }else{
                                tv_state.setText("扫描中...");
                            }
                        }

                        @Override
                        public void onItemClick(BaseViewHolder helper, View childView, int position) {
                            int viewId=childView.getId();
                            if(viewId==R.id.btn_binding) {

                            }
                        }
                    });
                    baseViewHolder.setItemChildViewClickListener(R.id.btn_binding);
                }
                return baseViewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position makes viewType 0 the header alone and gives each row its
                // own view type, so no holder is reused for another position.
                return position;
            }
        };
    }

    @Override
    public void loadData() {
        // Used to start a reload of the device list, as onActivityResult also does when no list is
        // loaded yet.
        mRefreshRecyclerView.showSwipeRefresh();
    }

    /**
     * Returns the scanned device to the calling activity under "key_bean" with RESULT_OK and
     * closes it.
     */
    public void setDataResult(ScanBleDevice mScanBleDevice){
        Intent intent=new Intent();
        intent.putExtra("key_bean",mScanBleDevice);
        getActivity().setResult(Activity.RESULT_OK,intent);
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
        // Stops an active scan before the fragment goes away; without an adapter this does
        // nothing.
        toggleScan(false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 扫描中标准
     * (1)蓝牙列表存在绑定过的设备mac地址
     * (2)解析设备特征如果没有开始为ffff
     * (3)设备名称以 HT 开头
     **/

    private BluetoothAdapter.LeScanCallback mScanCallback=new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            LogUtil.LogD("onLeScan>>>"+device.getName());
            String deviceName=device.getName();
            String deviceMac=device.getAddress();
            // Only named devices whose name begins with HT go further; an advertisement without a
            // name returns at once.
            if(TextUtils.isEmpty(deviceName))return;
            if(deviceName.startsWith("HT")) {//蓝牙名称以HT开头,
                try{
                    if (macList.contains(deviceMac))return;//不重复添加
                    String scanCord = DeviceUtil.bytesToHexString(scanRecord);
                    // parseScanCord returns the value of the first type ff structure, or null; a
                    // null or too short value throws below, and the catch logs it and drops the
                    // advertisement.
                    scanCord = parseScanCord(scanCord.toLowerCase());
                    if(scanCord.startsWith("ffff")) {//特征以ffff开头
                        LogUtil.LogD("LeScanCallback",deviceName+"--"+deviceMac);
                        // Within that value, hex chars 4 to 6 are the third byte, read as the
                        // device type, and the chars from 12 on, the seventh byte onwards, become
                        // the commId; for a value starting ffff02 the type is 2.
                        String typeHex = scanCord.substring(4, 6);
                        final ScanBleDevice mScanBleDevice = new ScanBleDevice();
                        mScanBleDevice.name = deviceName;
                        mScanBleDevice.mac = deviceMac;
                        mScanBleDevice.commId = scanCord.substring(12, scanCord.length());
                        mScanBleDevice.type = Integer.parseInt(typeHex, 16);

                        // The row lookup uses the identifier derived from the MAC, not the commId
                        // parsed above.
                        String identify=DeviceUtil.macToIdentify(deviceMac).toLowerCase();//通讯id转小写
                        String mac=deviceMac.toUpperCase();
                        updateDataList(identify,mac);
                    }
                }catch (Exception e) {
                    LogUtil.LogD("scanRecord-Exception",e.getMessage());
                }
            }
        }
    };


    private void toggleScan(boolean enable) {
        // Without Bluetooth hardware there is no adapter, and checkHardware has closed the page.
        if (mBtAdapter == null) return;
        // Starting a scan also clears isMasterScaned, so the master must be seen again in each
        // round.
        if (enable) {
            startScanning();
            isMasterScaned=false;
        }
        else {
            stopScanning();
        }
        // Scanning therefore leaves the flag false and stopping sets it true, which switches the
        // header to its finished view and blocks beginNavigation until the user presses continue.
        isScanedState =!enable;
    }

    private void startScanning() {
        mBtAdapter.startLeScan(mScanCallback);
        // Each start schedules a stop 15 seconds later, and that stop runs even if the scan was
        // already stopped.
        mRefreshRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleScan(false);
            }
        }, 15000);
    }

    private void stopScanning() {
        // The header refresh is delayed 300 ms and runs after stopLeScan below; any exception,
        // such as from a view that is gone, is swallowed.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getErrorInfo();
                    mBaseAdapter.notifyItemChanged(0);
                }catch (Exception e){

                }

            }
        },300);
        mBtAdapter.stopLeScan(mScanCallback);
    }



    /**
     *                |-scan_length(1byte)|-type(1byte)|-FM(Facotry manufacturer,12byte)|-ComID(8byte)|
     *                |-FF-----------------|----02------|--AC000000FA7AA----------------|--7389251de0b03c6a--|
     *                |-----------------------------31-----------------------------------------------------|
     *                03 02 f0 ff 05 02 f0 ff 07 ff ac 00 00 00 fa 7a a7 38 93 59 1d e0 b0 3c 6a 15 09 43 4f 4d 50 4c 45 54 45 20 41 42 43 31 07 ff ac 00 00 00 fa 66 1c 54 20 26 c0 ae c0 16 18 02 01 1a
     *                03 02 f0 ff (05 02 f0 ff)
     *                07 ff ac 00 00 00 fa 7a a7 38 93 59 1d e0 b0 3c 6a
     *                15 09 43 4f 4d
     *                05 02 f0 ff 07 ff ac 00 00 00 fa 66 1c 54 20 26 c0 ae c0 16 18 02 01 1a
     */

    public String parseScanCord(String scanCord){
        // Walks hex advertisement structures, each led by a one-byte length L covering its type
        // byte and value, so the next one starts 2L+2 chars later; for "020106" then
        // "05ff1234abcd", the first has L=2 and type 01 and is skipped, and the second has L=5,
        // type ff and value "1234abcd", which is returned.
        while (true) {
            int scanLengthHex=Integer.parseInt(scanCord.substring(0, 2),16);
            // A zero length byte, as in trailing zero padding, ends the walk, and the method
            // returns null.
            if(scanLengthHex==0)break;

            String typeHex=scanCord.substring(2,4);//15-ff
            int start=2*scanLengthHex+2;
            String valueHex=scanCord.substring(4,start);//AC000000FA7AA-7389251de0b03c6a

            LogUtil.LogI("scanRecord-data","length:"+scanLengthHex+"--typeHex:"+typeHex+"--valueHex:"+valueHex);
            if(typeHex.equals("ff")){//类型
                // factoryId and commID are only logged here, and the caller splits the returned
                // value itself; a value shorter than 12 hex chars makes this substring throw.
                String factoryId=valueHex.substring(0,12);
                String commID=valueHex.substring(12,valueHex.length());
                LogUtil.LogI("scanRecord-data","factoryId: "+factoryId+"--commID: "+commID);
                return valueHex;
            }
            // If the string runs out before a zero length or a type ff structure, the substring
            // calls throw to the caller.
            scanCord=scanCord.substring(start,scanCord.length());
            LogUtil.LogI("scanRecord-data","scanOrg:"+scanCord);
        }
        return null;
    }

    public void updateDataList(String identify,String mac){
       try {
           // Advertisements that arrive before respList has installed a list are ignored.
           if(mOwerEquBeanList==null)return;
           if (mCommIdIndexMap.containsKey(identify)) {//更新为扫描
               int mPosition=mCommIdIndexMap.get(identify);
               OwerEquBean owerEquBean= (OwerEquBean) mBaseAdapter.getData(mPosition);
               owerEquBean.isScan=true;
               mBaseAdapter.notifyItemChanged(mPosition);
               // Position 1 is the first list item because the header takes position 0, so this
               // records the master as found.
               if(mPosition==1)isMasterScaned=true;
               BleEquipService.addScanDevice(mac);
           }
           // Checked on every HT advertisement that passes, even when its identifier is not in the
           // map.
           if(mOwerEquBeanList.size()==BleEquipService.getScanDeviceSize()) {//扫出来的设备数量和列表一样
               beginNavigation();//开始管理设备
           }
       }catch (Exception e){

       }
    }

    public void beginNavigation(){
        // isScanedState is false while scanning, and it is also set false by the header's
        // "continue" button (btn_link), so navigation can only start from those states.
        if(isScanedState)return;//必须在扫描中
        if(isBeginNavigation)return;
        isBeginNavigation=true;
        showProgress();
        // Stopping the scan also sets isScanedState true and schedules the header refresh.
        toggleScan(false);
        if(mOwerEquBeanList!=null&&mOwerEquBeanList.size()>0) {
            // The first listed device's communication id is converted to a MAC and stored as the
            // master device.
            OwerEquBean owerEquBean = mOwerEquBeanList.get(0);
            String master=owerEquBean.communication;
            String macAddress=DeviceUtil.identifyToMac(master);
            AccountUtil.getInstance().setMasterDeviceMac(macAddress);
        }
        if(mOwerEquBeanList!=null&&mOwerEquBeanList.size()>1){
            List<String> slaveIds=new ArrayList<>();
            // The remaining devices, from index 1, are passed on as lowercased slave ids, so a
            // list of three gives two slaves.
            for(int i=1;i<mOwerEquBeanList.size();i++){//添加从设备
                OwerEquBean owerEquBean=mOwerEquBeanList.get(i);
                slaveIds.add(owerEquBean.communication.toLowerCase());//转小写 communication
            }
            BleEquipService.addSlaveBleEquipDevices(slaveIds);
        }

        AppPageDispatch.beginBleDeviceService(getContext());
        // After three seconds the progress is dismissed, the navigation page opened and this
        // activity finished; exceptions, such as from a detached fragment, are swallowed.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    dismissProgress();
                    AppPageDispatch.beginNavigationParent(getBaseActivity());
                    getBaseActivity().finish();
                }catch (Exception e){
                }
            }
        },3000);

    }

    public void getErrorInfo(){
        try {
            // Rebuilt from scratch on each stop, so messages from earlier rounds do not pile up.
            mInfoError = "";
            List<Object> list = (List<Object>) mBaseAdapter.getData();
            for (Object object : list) {
                // The header placeholder is a plain Object, so it is skipped.
                if (object instanceof OwerEquBean) {
                    OwerEquBean owerEquBean = (OwerEquBean) object;
                    if (!owerEquBean.isScan) {
                        String type = owerEquBean.type == 1 ? "主机\"" : "子机\"";
                        String nickname = owerEquBean.equNickname;
                        // For example an unfound slave named Tag gives 子机"Tag"不在连接范围 followed by a
                        // newline; a null nickname appears as "null" by string concatenation.
                        String error = type + nickname + "\"不在连接范围\n";
                        mInfoError += error;
                    }
                }
            }
        }catch (Exception e){

        }
    }


    public void respList(OwerEquListBean owerEquListBean) {
        // Ends the refresh state whether or not the reply carries a list.
        mRefreshRecyclerView.endPage();
        if(owerEquListBean!=null&&owerEquListBean.list!=null){
            // A new list starts a fresh scan round, with the flags cleared and the found devices
            // forgotten.
            isMasterScaned=false;//默认没有主机
            isScanedState=false;
            BleEquipService.clearScanDevice();
            mOwerEquBeanList=owerEquListBean.list;
            final List<Object> mData=new ArrayList<Object>();
            // The placeholder at index 0 is the header row, so list item i sits at adapter
            // position i + 1.
            mData.add(new Object());//添加头部业务
            mData.addAll(owerEquListBean.list);
            mBaseAdapter.setData(mData);
            // The whole list arrives in one request, so no more pages are offered.
            mRefreshRecyclerView.showNoMore();
            // Posted, so the scan starts on a later pass of the main thread after setData has
            // returned.
            mRefreshRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    toggleScan(true);
                }
            });
        }else{
            // A null reply or null list shows the empty view, and no scan starts.
            visibleNoData();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==RQ_ENABLE_BT){
            if(resultCode== Activity.RESULT_OK){//同意开启蓝牙
                // Without a list yet, the reload's reply in respList starts the scan; with a list,
                // scanning starts now.
                if(mOwerEquBeanList==null) {
                    mRefreshRecyclerView.showSwipeRefresh();//加载数据
                }else{
                    toggleScan(true);//扫描设备
                }
            }else{//拒绝开启
                showToast("蓝牙开启请求被拒，请手动打开蓝牙");
            }
        }
    }


    private void checkHardware() {
        // On unsupported hardware the activity is closed and mBtAdapter is left null.
        if(!DeviceUtil.checkSupportBT(getContext())||!DeviceUtil.checkSupportBLE(getContext())) {
            showToast("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙");
            getActivity().finish();
            return;
        }
        BluetoothManager mBluetoothManager = (BluetoothManager)getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter=mBluetoothManager.getAdapter();
        // When Bluetooth is off, the user is asked to enable it, and the answer comes back in
        // onActivityResult under RQ_ENABLE_BT.
        if(!mBtAdapter.isEnabled()){
            Intent mRequestBluetoothIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mRequestBluetoothIntent, RQ_ENABLE_BT);
        }
    }

    /**
     * Delivered on the main thread while the fragment is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventScanMineBleDeviceFragment event){
        if(event.getType().equals("close")){

        }
    }
}
