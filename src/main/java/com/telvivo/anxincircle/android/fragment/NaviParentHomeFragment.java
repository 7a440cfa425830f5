/*
 * Parent-mode home screen that loads the account's devices, shows the first entry as the master
 * and up to two slaves in fixed panels, and places one radar view per slave. setDataOwerEquList
 * builds the slave views and a map from each slave's hex communication id to its view. Master
 * responses and slave battery replies arrive as EventBus events on the main thread, are split into
 * key and content, and are matched back through that map before setSlaveEquSort refreshes the
 * panels. Slaves are polled one at a time: mSlaveIndex picks the next view, mSlaveCommunication
 * remembers whose reply is due, and isSlaveConnecting blocks a new poll until the current one
 * ends. A Timer started in initView resends the master order and advances the slave poll every 30
 * seconds while the fragment is resumed.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.dialog.MessageOneAlertDialog;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventBlueToothDeviceResponse;
import com.telvivo.anxincircle.android.event.EventNaviParentHomeFragment;
import com.telvivo.anxincircle.android.event.EventUmengPushMessage;
import com.telvivo.anxincircle.android.fragment.appointer.NaviParentHomeAppointer;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquInfoBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.model.PushMessageBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.EquListComparator;
import com.telvivo.anxincircle.android.utils.ImageDisplayUtil;
import com.telvivo.anxincircle.android.utils.MessageUtil;
import com.telvivo.anxincircle.android.utils.Views;
import com.telvivo.anxincircle.android.widget.ParentSlaveDeviceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 家长模式首页
 */
public class NaviParentHomeFragment extends BaseFragment {

    private NaviParentHomeAppointer appointer = new NaviParentHomeAppointer(this);

    private MyOnclickListener onclickListener = new MyOnclickListener();

    private LinearLayout ll_slave_one, ll_slave_two;
    private TextView tv_master_name;
    private TextView tv_master_battery;
    private TextView tv_master_distance;
    private TextView tv_slave_name_one;
    private TextView tv_slave_battery_one;
    private TextView tv_slave_distance_one;

    private TextView tv_slave_name_two;
    private TextView tv_slave_battery_two;
    private TextView tv_slave_distance_two;
    private RelativeLayout rl_scan_radar, rl_add_slave_device;
    private ImageView img_main_head;

    /**
     * The beans now shown in the first and second slave panels; setSlaveEquSort matches incoming
     * beans against them by communication id.
     */
    private OwerEquBean mSlaveEquOne;
    private OwerEquBean mSlaveEquTwo;
    private OwerEquBean mMasterEqu;
    /**
     * Created in initView and cancelled in onDestroyView; its task runs on the timer's own thread,
     * not the main thread.
     */
    private Timer mTimer;

    /**
     * True between onPause and onResume; the timer task and both polling methods do nothing while
     * it is set.
     */
    private boolean isOnPause;

    /**
     * Filled once the radar layout has been posted, then handed to each slave view built later.
     */
    private int mScreenWidth;
    private int mVibrationMode = 7;

    /**
     * Keys are slave communication ids parsed from hex, e.g. "1a" becomes 26, so a response
     * carrying the same id in hex finds the same view; cleared and rebuilt with every device list.
     */
    private Map<Long, ParentSlaveDeviceView> mSlaveDeviceViewMap = new HashMap<>();

    public static NaviParentHomeFragment newInstance() {
        NaviParentHomeFragment fragment = new NaviParentHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so it spans any recreation of the view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnPause = false;
        // The pause flag must be cleared first, because the poll method returns early while
        // paused; the poll resumes from the current mSlaveIndex.
        beginSlaveDeviceServiceByIndex();
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
    }

    /**
     * Stops further timer ticks once the views they drive are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView starts a new timer with each view.
        mTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_navi_parent_home, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        ll_slave_one = Views.find(view, R.id.ll_slave_one);
        ll_slave_two = Views.find(view, R.id.ll_slave_two);
        tv_master_name = Views.find(view, R.id.tv_master_name);
        tv_master_battery = Views.find(view, R.id.tv_master_battery);
        tv_master_distance = Views.find(view, R.id.tv_master_distance);
        tv_slave_name_one = Views.find(view, R.id.tv_slave_name_one);
        tv_slave_battery_one = Views.find(view, R.id.tv_slave_battery_one);
        tv_slave_distance_one = Views.find(view, R.id.tv_slave_distance_one);
        tv_slave_name_two = Views.find(view, R.id.tv_slave_name_two);
        tv_slave_battery_two = Views.find(view, R.id.tv_slave_battery_two);
        tv_slave_distance_two = Views.find(view, R.id.tv_slave_distance_two);

        rl_scan_radar = Views.find(view, R.id.rl_scan_radar);
        // The width is read in a posted runnable, after the layout pass, rather than directly in
        // initView.
        rl_scan_radar.post(new Runnable() {
            @Override
            public void run() {
                mScreenWidth = DeviceUtil.getScreenWidth(getActivity());
            }
        });
        rl_add_slave_device = Views.find(view, R.id.rl_add_slave_device);
        // Starts with no slave views; setDataOwerEquList adds them.
        rl_add_slave_device.removeAllViews();


        tv_slave_battery_one = Views.find(view, R.id.tv_slave_battery_one);
        tv_slave_battery_one.setOnClickListener(onclickListener);

        img_main_head = Views.find(view, R.id.img_main_head);
        img_main_head.setOnClickListener(onclickListener);

        mTimer = new Timer();
        // The first tick comes after 500 ms, then one every 30 s; each tick sends the fixed master
        // order and advances the slave poll unless the fragment is paused.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isOnPause) {
                    DispatchEventBusUtils.sendMsg_masterDeviceOrder("ee020f00ff");
                    beginAllSlaveDeviceService();
                }
            }
        }, 500, 30 * 1000);
    }

    /**
     * Also rerun by refresh_data events and by push types 5 and 8, each time rebuilding the whole
     * screen from the new list.
     */
    @Override
    public void loadData() {
        // 查询设备接口
        appointer.user_findOwerEquList(1, 100);
    }

    /**
     * 家长设备列表
     *
     * @param owerEquBeanListInfo
     */
    public void setDataOwerEquList(OwerEquListBean owerEquBeanListInfo) {
        // A missing or empty list returns early and leaves the previous screen as it was.
        if (owerEquBeanListInfo == null || owerEquBeanListInfo.list == null
                || owerEquBeanListInfo.list.size() == 0) {
            return;
        }
        List<OwerEquBean> datalist = owerEquBeanListInfo.list;
        // The first entry is taken as the master whatever its type, while the loop below skips
        // entries of type 1.
        mMasterEqu = datalist.get(0);
        ImageDisplayUtil.displayImage(datalist.get(0).equHead, img_main_head);
        mMasterEqu.distance = mMasterEqu.safeDistance;
        // 101 is a placeholder: the panel setters show the reading text instead of a percentage
        // until a real value arrives.
        mMasterEqu.battery = 101;
        setMasterInfo(mMasterEqu);
        // Fetches the master's details; setEquInfoData keeps the vibration mode from them.
        appointer.user_getOwerEquInfo(mMasterEqu.userEquId + "", mMasterEqu.type);

        // 设备
        AccountUtil.getInstance().setMasterDeviceMac(DeviceUtil.identifyToMac(mMasterEqu.identifier));

        // An offset added to every slave's angle, so the whole group is rotated while the spacing
        // between slaves stays even.
        double startAlpha = DeviceUtil.getRadomAngle(0, 180);

        // 添加子机
        rl_add_slave_device.removeAllViews();
        // Cleared together with the views so that no id still maps to a removed view.
        mSlaveDeviceViewMap.clear();
        for (OwerEquBean owerEquBean : datalist) {
            // 排除主机
            if (owerEquBean.type == 1) {
                continue;
            }
            ParentSlaveDeviceView slaveDeviceView = new ParentSlaveDeviceView(getContext());
            slaveDeviceView.setScreenWidth(mScreenWidth);
            slaveDeviceView.setOwerEquBean(owerEquBean);
            // （360 / （slave count -1））
            double angleAlpha = startAlpha + rl_add_slave_device.getChildCount() * (360.0 / (datalist.size() - 1));
            slaveDeviceView.setSinAndCos(angleAlpha);
            slaveDeviceView.setDistance(owerEquBean.safeDistance);
            rl_add_slave_device.addView(slaveDeviceView);
            // Parsed as hex so that it matches the ids parsed from response strings; a
            // communication value that is not hex throws NumberFormatException here.
            mSlaveDeviceViewMap.put(Long.parseLong(owerEquBean.communication, 16), slaveDeviceView);
        }

        // 初始化子机信息
        if (datalist.size() >= 2) {
            // The panels take list positions 1 and 2 as they come; sorting happens only later, in
            // setSlaveEquSort.
            OwerEquBean sub1EquBean = datalist.get(1);
            sub1EquBean.distance = sub1EquBean.safeDistance;
            sub1EquBean.battery = 101;
            setSlaveOneInfo(sub1EquBean);
        }
        if (datalist.size() >= 3) {
            OwerEquBean sub2EquBean = datalist.get(2);
            sub2EquBean.distance = sub2EquBean.safeDistance;
            sub2EquBean.battery = 101;
            setSlaveTwoInfo(sub2EquBean);
        }
        // Visibility follows the number of slave views, not the list size, so skipped type 1
        // entries do not count.
        int childCount = rl_add_slave_device.getChildCount();
        if (childCount == 1) {
            ll_slave_one.setVisibility(View.VISIBLE);
            ll_slave_two.setVisibility(View.GONE);
        } else if (childCount >= 2) {
            ll_slave_one.setVisibility(View.VISIBLE);
            ll_slave_two.setVisibility(View.VISIBLE);
        } else {
            ll_slave_one.setVisibility(View.GONE);
            ll_slave_two.setVisibility(View.GONE);
        }

        DispatchEventBusUtils.sendMsg_masterDeviceOrder("ee020f00ff");

        // 读取子机蓝牙电量
        rl_add_slave_device.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSlaveDelayTime == 101) {
                    beginSlaveDeviceServiceByIndex();
                }
            }
        }, 50);
    }

    /**
     * Position of the next slave view to poll; it wraps to 0 past the last child.
     */
    private int mSlaveIndex = 0;
    /**
     * Delay in ms before each poll, and also a round flag. It is 100 during the first round and is
     * set to 101 by beginAllSlaveDeviceService once a timer tick finds mSlaveIndex past the end.
     * After that, a connection state of -1 no longer starts the next poll at once, so polling
     * moves on by one slave per timer tick.
     */
    private int mSlaveDelayTime = 100;

    /**
     * Timer-driven entry to the poll; unlike beginSlaveDeviceServiceByIndex, it marks the round as
     * finished when it wraps the index. With two slaves, a tick that finds mSlaveIndex at 2 resets
     * it to 0, sets the delay to 101 and polls the first slave.
     */
    public void beginAllSlaveDeviceService() {
        int childCount = rl_add_slave_device.getChildCount();
        if (childCount == 0) {
            return;
        }
        if (mSlaveIndex >= childCount) {
            mSlaveIndex = 0;
            mSlaveDelayTime = 101;
        }
        if (isOnPause) {
            return;
        }
        beginSlaveDeviceServiceByIndex();
    }

    // 开启蓝牙通讯
    public void beginSlaveDeviceServiceByIndex() {
        // Schedules one poll on the main thread after mSlaveDelayTime ms. The wrap here leaves the
        // delay as it is, so during the first round the polls keep cycling through connection
        // events.
        int childCount = rl_add_slave_device.getChildCount();
        if (childCount == 0) {
            return;
        }
        if (mSlaveIndex >= childCount) {
            mSlaveIndex = 0;
        }
        if (isOnPause) {
            return;
        }
        ll_slave_two.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A poll still in progress takes priority: this one is dropped and the index stays
                // where it is.
                if (isSlaveConnecting) {
                    return;
                }
                // If the list was rebuilt after scheduling and this position no longer holds a
                // view, nothing happens.
                ParentSlaveDeviceView slaveDeviceView = (ParentSlaveDeviceView) rl_add_slave_device.getChildAt(mSlaveIndex);
                if (slaveDeviceView == null) {
                    return;
                }
                OwerEquBean owerEquBean = slaveDeviceView.getOwerEquBean();
                if (owerEquBean == null) {
                    return;
                }
                // Starts the slave Bluetooth service for the MAC derived from the identifier; its
                // connection state and replies come back as EventBlueToothDeviceResponse events.
                AppPageDispatch.beginSlaveDeviceServer(getContext(), DeviceUtil.identifyToMac(owerEquBean.identifier));
                // Stored because the slave's battery reply carries no id; batteryOrderAddCommun
                // puts this one in front of it.
                mSlaveCommunication = Long.parseLong(owerEquBean.communication, 16);
                // Advanced only when a poll actually starts.
                mSlaveIndex++;
            }
        }, mSlaveDelayTime);
    }

    // 设备详情
    public void setEquInfoData(OwerEquInfoBean userEquInfoInfo) {
        if (userEquInfoInfo == null) {
            return;
        }
        // Kept only in this field; 7 stays in place until the details arrive.
        mVibrationMode = userEquInfoInfo.vibrationMode;
    }

    /**
     * A battery value of 101 shows the reading text; any other value is shown as a percentage.
     */
    public void setMasterInfo(OwerEquBean owerEquBean) {
        mMasterEqu = owerEquBean;
        String masterName = owerEquBean.equNickname;
        int batteryMaster = owerEquBean.battery;

        tv_master_name.setText("主机" + masterName);
        tv_master_battery.setText(batteryMaster == 101 ? "读取中..." : batteryMaster + "%");
    }

    /**
     * Panel-one version of setMasterInfo; it also keeps the bean so setSlaveEquSort can match
     * later updates to this panel.
     */
    public void setSlaveOneInfo(OwerEquBean owerEquBean) {
        mSlaveEquOne = owerEquBean;
        String slaveName = owerEquBean.equNickname;
        int batteryOne = owerEquBean.battery;
        int distance = owerEquBean.distance;

        tv_slave_name_one.setText("子机" + slaveName);
        tv_slave_battery_one.setText(batteryOne == 101 ? "读取中..." : batteryOne + "%");
        tv_slave_distance_one.setText(distance + "");
    }

    /**
     * Panel-two version of setSlaveOneInfo, keeping the bean in mSlaveEquTwo.
     */
    public void setSlaveTwoInfo(OwerEquBean owerEquBean) {
        mSlaveEquTwo = owerEquBean;
        String slaveName = owerEquBean.equNickname;
        int batteryTwo = owerEquBean.battery;
        int distance = owerEquBean.distance;

        tv_slave_name_two.setText("子机" + slaveName);
        tv_slave_battery_two.setText(batteryTwo == 101 ? "读取中..." : batteryTwo + "%");
        tv_slave_distance_two.setText(distance + "");
    }

    // 设置设备次序
    public void setSlaveEquSort(OwerEquBean owerEquBean) {
        // Collects the update and the panel beans it matches, sorts them with EquListComparator,
        // and writes the first to panel one and the second, if any, to panel two. An update that
        // matches no panel goes alone into panel one. A match on slave one only leaves panel two
        // untouched.
        List<OwerEquBean> userEquInfoUpdateList = new ArrayList<>();
        boolean isToatedUpdate = false;
        if (mSlaveEquOne != null && owerEquBean.communication == mSlaveEquOne.communication) {
            isToatedUpdate = true;
            mSlaveEquOne = owerEquBean;
            userEquInfoUpdateList.add(owerEquBean);
        }
        if (mSlaveEquTwo != null && owerEquBean.communication == mSlaveEquTwo.communication) {
            isToatedUpdate = true;
            mSlaveEquTwo = owerEquBean;
            // slave one stays in the list, so the sort keeps the second slave in the second panel
            if (userEquInfoUpdateList.isEmpty()) {
                userEquInfoUpdateList.add(mSlaveEquOne);
            }
            userEquInfoUpdateList.add(owerEquBean);
        }
        if (!isToatedUpdate) {
            userEquInfoUpdateList.add(owerEquBean);
        }
        Collections.sort(userEquInfoUpdateList, new EquListComparator());
        if (userEquInfoUpdateList.size() >= 1) {
            setSlaveOneInfo(userEquInfoUpdateList.get(0));
        }
        if (userEquInfoUpdateList.size() >= 2) {
            setSlaveTwoInfo(userEquInfoUpdateList.get(1));
        }
    }

    /**
     * 子机电量低下提示
     */
    public void showAlertDialog() {
        MessageOneAlertDialog alertDialog = new MessageOneAlertDialog();
        alertDialog.setOnShowListener(new BaseDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((TextView) Views.find((Dialog) dialog, R.id.tv_title)).setText("子机小红电量还剩10%，请尽快充电");
            }
        });
        alertDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v, int type) {
                switch (v.getId()) {

                }
            }
        });
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * 回发主机距离
     *
     * @param hexString
     */
    public void onRespMasterDistance(String hexString) {
        // Expects exactly 20 hex characters: 16 for the slave id, 2 for the distance and 2 more;
        // any other length is ignored. For example, content whose characters 16 and 17 are 0a sets
        // distance 10 on the matching view.
        if (hexString.length() != 20) {
            return;
        }
        String communication = hexString.substring(0, 16);
        String distanceHexString = hexString.substring(16, 18);
        String distanceScale = hexString.substring(18, 20);
        int distance = Integer.parseInt(distanceHexString, 16);
        int scale = Integer.parseInt(distanceScale, 16);
        final long communicationLong = Long.parseLong(communication, 16);
        // Responses for ids not on the current list are dropped.
        if (mSlaveDeviceViewMap.containsKey(communicationLong)) {

            ParentSlaveDeviceView slaveDeviceView = mSlaveDeviceViewMap.get(communicationLong);
            slaveDeviceView.setDistance(distance);

            OwerEquBean owerEquBean = slaveDeviceView.getOwerEquBean();
            setSlaveEquSort(owerEquBean);
        }
    }

    /**
     * 电量指令添加属性
     *
     * @return
     */
    public String batteryOrderAddCommun(String order, long communication) {
        // Only a 2-character battery value gets the prefix; anything else is returned as it is and
        // then fails the 18-character check in onRespMasterBattery.
        if (order.length() != 2) {
            return order;
        }
        String communicationString = DeviceUtil.getEightByteToHex(communication);
        return communicationString + order;
    }

    /**
     * 回发电量
     *
     * @param hexString
     */
    public void onRespMasterBattery(String hexString) {
        // Same layout as the distance response without the last two characters: 16 id characters,
        // then one battery byte, so a trailing 50 gives 80.
        if (hexString.length() != 18) {
            return;
        }
        String communication = hexString.substring(0, 16);
        String batteryHexString = hexString.substring(16, 18);
        int battery = Integer.parseInt(batteryHexString, 16);
        final long communicationLong = Long.parseLong(communication, 16);
        if (mSlaveDeviceViewMap.containsKey(communicationLong)) {
            ParentSlaveDeviceView slaveDeviceView = mSlaveDeviceViewMap.get(communicationLong);
            slaveDeviceView.setBattery(battery);

            OwerEquBean owerEquBean = slaveDeviceView.getOwerEquBean();
            setSlaveEquSort(owerEquBean);
        }
    }

    /**
     * 回发警戒距离
     *
     * @param hexString
     */
    public void onRespMasterSaftyRange(String hexString) {
        if (hexString.length() != 18) {
            return;
        }
        String communication = hexString.substring(0, 16);
        String HexState = hexString.substring(16, 18);
        final long communicationLong = Long.parseLong(communication, 16);
        int stateNumber = Integer.parseInt(HexState, 16);
        // return 00 no alert ,01 alert
        if (stateNumber == 0) {
            return;
        }
        // For a known slave, a nonzero state reorders the panels, opens the alarm lock screen and
        // raises the security-distance alert, all using the slave's nickname.
        if (mSlaveDeviceViewMap.containsKey(communicationLong)) {
            ParentSlaveDeviceView slaveDeviceView = mSlaveDeviceViewMap.get(communicationLong);

            OwerEquBean owerEquBean = slaveDeviceView.getOwerEquBean();
            String slaveName = owerEquBean.equNickname;
            setSlaveEquSort(owerEquBean);

            AppPageDispatch.beginAlarmScreenLock(getContext(), slaveName, owerEquBean.communication);
            MessageUtil.getInstance().alertSecurityDistance(slaveName);
        }
    }

    /**
     * Id of the slave polled most recently, used to label its battery reply.
     */
    private long mSlaveCommunication;

    /**
     * Set when a slave connects and cleared on connection state -1 or after its battery reply, so
     * at most one slave poll runs at a time.
     */
    private boolean isSlaveConnecting;

    /**
     * 蓝牙事件响应
     *
     * @param dataBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBlueToothDeviceResponse dataBean) {
        // Three response types are handled; any other type is ignored.
        String type = dataBean.getType();
        // 主机返回数据
        if (type.equals("masterDeviceReadResponse")) {
            String hexString = dataBean.getObject().toString();
            // Each reply is split by DeviceUtil into a key and its content; if either part is
            // empty, handling stops.
            String key = DeviceUtil.getOrderKey(hexString);
            String content = DeviceUtil.getOrderContent(hexString);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
                return;
            }

            // 主机距离
            if (key.equalsIgnoreCase("06")) {
                onRespMasterDistance(content);
            } else if (key.equalsIgnoreCase("0f")) {
                // 主机电量
                if (mMasterEqu == null) {
                    return;
                }
            } else if (key.equalsIgnoreCase("10")) {
                // 主机警戒距离
                onRespMasterSaftyRange(content);
            }
            return;
        } else if (type.equals("slaveDevice_connection_state")) {
            // 子机通讯接口
            int connectState = (Integer) dataBean.getObject();
            // Once connected, the slave is asked for its device info after 100 ms.
            if (connectState == 2) {
                isSlaveConnecting = true;
                // 子机连接成功
                ll_slave_one.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DispatchEventBusUtils.sendMsg_slaveDeviceOrder_initDeviceInfo();
                    }
                }, 100);
            } else if (connectState == -1) {
                // State -1 clears the flag; during the first round (delay not yet 101) the next
                // slave is polled at once.
                isSlaveConnecting = false;
                if (mSlaveDelayTime != 101) {
                    beginSlaveDeviceServiceByIndex();
                }
            }
            return;
        } else if (type.equals("slaveDeviceReadResponse")) {
            // 子机返回数据
            String hexString = dataBean.getObject().toString();
            String key = DeviceUtil.getOrderKey(hexString);
            String content = DeviceUtil.getOrderContent(hexString);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
                return;
            }
            if (key.equalsIgnoreCase("0f")) {
                // 子机电量
                onRespMasterBattery(batteryOrderAddCommun(content, mSlaveCommunication));
                isSlaveConnecting = false;
            }
        }
    }

    // 配置推送监听,设备发现通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventUmengPushMessage dataBean) {
        if (dataBean.getType().equals("UmengMessageHandler")) {
            // 消息推送回调
            PushMessageBean pushMessageBean = (PushMessageBean) dataBean.getObject();
            // Only these two push types reload the device list.
            if (pushMessageBean.type == 5
                    || pushMessageBean.type == 8) {
                loadData();
            }
        } else if (dataBean.getType().equals("UmengNotificationClickHandler")) {
            // 通知回调
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventNaviParentHomeFragment eventMessageBean) {
        // Other event types are ignored.
        if (eventMessageBean.getType().equals("refresh_data")) {
            loadData();
        }
    }

    // 加载按钮点击事件
    public class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the first slave's battery text has a case here: it opens the low-battery
            // dialog.
            switch (v.getId()) {
                case R.id.tv_slave_battery_one:
                    showAlertDialog();
                    break;
            }
        }
    }
}
