/*
 * Turns app events into objects posted on the default greenrobot EventBus: login changes,
 * Bluetooth service requests and replies, page refreshes, page closes and push messages. Senders
 * never hold references to the services and fragments that react. Each static method builds one or
 * more event objects, usually with a string tag and an optional payload set through setObject,
 * then posts them. Receivers subscribe by event class and tell actions apart by the tag. The only
 * shared state is isLogout, which login and logout toggle so that a logout is handled once.
 */
package com.telvivo.anxincircle.android.event;

import com.telvivo.anxincircle.android.bluetooth.BleConnectStateBean;
import com.telvivo.anxincircle.android.bluetooth.CommandBean;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.PushMessageBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.greenrobot.eventbus.EventBus;

public class DispatchEventBusUtils {

    /**
     * 重复登录判断
     */
    public static boolean isLogout = false;

    /**
     * 登录状态改变
     */
    public static synchronized void sendMsgLogin() {
        // Clearing the flag first re-arms sendMsgLoginout, so the next logout after this login
        // clears the cache and posts again.
        isLogout = false;
        // Both login methods are static synchronized on the class, so the flag check, flag write
        // and post of one cannot interleave with the other.
        EventBus.getDefault().post(new EventLoginStatus("login"));
    }

    /**
     * Handles a logout at most once per login: two calls in a row give one cache clear and one
     * "logout" event, and the second call returns at once.
     */
    public static synchronized void sendMsgLoginout() {
        if (isLogout) {
            return;
        }
        isLogout = true;
        // The cache is cleared before the event is posted, so "logout" subscribers run only after
        // clearUserCache has returned.
        AccountUtil.getInstance().clearUserCache();
        EventBus.getDefault().post(new EventLoginStatus("logout"));
    }


    /**
     * 启动设备服务
     */
    public static void sendBeginBleDeviceService() {
        // Tag "beginBleDeviceService" shares EventNaviParentHome2Fragment with
        // "notifyConnectState", "refresh_data" and "slave_safe_distance", so that page's
        // subscriber must check the tag.
        EventBus.getDefault().post(new EventNaviParentHome2Fragment("beginBleDeviceService"));
    }

    /**
     * 设备 数据通知
     */
    public static void sendBleDeviceNotify(int type, String commId, String orderresp) {
        // The event is a plain carrier with public fields and no constructor, so every field is
        // set here before posting; orderresp is passed through unchanged.
        EventBleDeviceNotify eventObject = new EventBleDeviceNotify();
        eventObject.type = type;
        eventObject.commId = commId;
        eventObject.orderResp = orderresp;
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 设备 连接状态
     */
    public static void sendBleDeviceConnect(int type, String commId, boolean connect) {
        // Same pattern as the notify event: all three fields are set before the post, and the
        // connection flag is passed as given.
        EventBleDeviceConnect eventObject = new EventBleDeviceConnect();
        eventObject.type = type;
        eventObject.commId = commId;
        eventObject.isConnect = connect;
        EventBus.getDefault().post(eventObject);
    }

    public static void sendBleServiceRefreshDeviceList() {
        // In this class the Bluetooth service requests share EventBleDeviceService and differ by
        // tag: "refreshDeviceList", "close", "disConnectAll", "connect", "addDevice",
        // "removeDevice", "sendCommand" and "notifyConnectState". The first three carry no
        // payload.
        EventBleDeviceService eventObject = new EventBleDeviceService("refreshDeviceList");
        EventBus.getDefault().post(eventObject);
    }

    public static void sendBleServiceClose() {
        EventBleDeviceService eventObject = new EventBleDeviceService("close");
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 关闭所有蓝牙连接
     */
    public static void sendBleServiceDisConnectAll() {
        EventBleDeviceService eventObject = new EventBleDeviceService("disConnectAll");
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 连接蓝牙设备
     */
    public static void sendBleServiceConnect(String mac) {
        EventBleDeviceService eventObject = new EventBleDeviceService("connect");
        // The MAC string is the only payload; "addDevice" and "removeDevice" carry it the same way
        // and differ only by tag.
        eventObject.setObject(mac);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 添加蓝牙设备
     */
    public static void sendBleServiceAddEqu(String mac) {
        EventBleDeviceService eventObject = new EventBleDeviceService("addDevice");
        eventObject.setObject(mac);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 删除蓝牙设备
     */
    public static void sendBleServiceRemoveEqu(String mac) {
        EventBleDeviceService eventObject = new EventBleDeviceService("removeDevice");
        eventObject.setObject(mac);
        EventBus.getDefault().post(eventObject);
    }


    /**
     * 向硬件发送命令
     */
    public static void sendBleServiceCommand(CommandBean bean) {
        // Tag "sendCommand" tells the service subscriber that the payload is a CommandBean rather
        // than a MAC string.
        EventBleDeviceService eventObject = new EventBleDeviceService("sendCommand");
        eventObject.setObject(bean);
        EventBus.getDefault().post(eventObject);
    }


    /**
     * 连接信息 ，
     */
    public static void sendBleServiceNotifyConnectState(String mac, boolean connectState) {
        // One bean is built and posted twice, to the Bluetooth service and to the home2 page, so
        // both receivers share this single instance with the same mac and state.
        BleConnectStateBean bean = new BleConnectStateBean();
        bean.mac = mac;
        bean.isConnect = connectState;

        EventBleDeviceService eventObject = new EventBleDeviceService("notifyConnectState");
        eventObject.setObject(bean);
        EventBus.getDefault().post(eventObject);

        // Reuses the tag "notifyConnectState" on a different event class, so only home2 page
        // subscribers receive this second post.
        EventNaviParentHome2Fragment eventObject2 = new EventNaviParentHome2Fragment("notifyConnectState");
        eventObject2.setObject(bean);
        EventBus.getDefault().post(eventObject2);
    }

    public static void sendNaviParentDatasHasSycn() {
        EventNaviParentDatasFragment eventObject = new EventNaviParentDatasFragment("showSycn");
        EventBus.getDefault().post(eventObject);
    }

    public static void sendSycnDistanceDataService(String mac) {
        // Tag "sycn_success" with the MAC as payload; the step variant uses the same tag on
        // EventNaviParentDataSub2Fragment, and the event class keeps the two apart.
        EventNaviParentDataSub12Fragment eventObject = new EventNaviParentDataSub12Fragment("sycn_success");
        eventObject.setObject(mac);
        EventBus.getDefault().post(eventObject);
    }

    public static void sendSycnDistanceDataChangeDevice(int position) {
        EventNaviParentDataSub12Fragment eventObject = new EventNaviParentDataSub12Fragment("change_device");
        // The int becomes a string by concatenation, for example 3 becomes "3" and -1 becomes
        // "-1", so subscribers must parse it back to an index.
        eventObject.setObject(position + "");
        EventBus.getDefault().post(eventObject);
    }

    public static void sendSycnStepDataService(String mac) {
        EventNaviParentDataSub2Fragment eventObject = new EventNaviParentDataSub2Fragment("sycn_success");
        eventObject.setObject(mac);
        EventBus.getDefault().post(eventObject);
    }

    public static void sendSycnStepDataChangeDevice(int position) {
        EventNaviParentDataSub2Fragment eventObject = new EventNaviParentDataSub2Fragment("change_device");
        // Same string conversion as the distance variant, sent to the step page instead.
        eventObject.setObject(position + "");
        EventBus.getDefault().post(eventObject);
    }

    public static void sendMsg_loginSuccess() {

        // Only closes the Bluetooth add-device list; it neither touches isLogout nor posts a login
        // status event.
        EventAddBlueToothDeviceListFragment eventObject = new EventAddBlueToothDeviceListFragment("close");
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 主设备线上指令
     *
     * @param command 指令
     */
    public static void sendMsg_masterDeviceOrder(String command) {
        // Master-device server requests use EventMasterDeviceServer with the tags "order" (command
        // string payload), "initDeviceInfo" and "closeService" (no payload).
        EventMasterDeviceServer eventObject = new EventMasterDeviceServer("order");
        eventObject.setObject(command);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 主设备线上指令 - 初始化设备信息
     */
    public static void sendMsg_masterDeviceOrder_initDeviceInfo() {
        EventMasterDeviceServer eventObject = new EventMasterDeviceServer("initDeviceInfo");
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 主设备线上指令 - 关闭服务
     */
    public static void sendMsg_masterDeviceOrder_closeService() {
        EventMasterDeviceServer eventObject = new EventMasterDeviceServer("closeService");
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 主设备线上指令 -不是主设备
     */
    public static void sendMsg_masterDeviceOrder_notMaster(boolean notMaster) {
        // Master and slave replies share EventBlueToothDeviceResponse, so the tag is the only way
        // a subscriber tells "notMasterDevice", "masterDeviceReadResponse",
        // "masterDevice_connection_state" and the slave tags apart. The payload type depends on
        // the tag: a flag, a string or an int.
        EventBlueToothDeviceResponse eventObject = new EventBlueToothDeviceResponse("notMasterDevice");
        eventObject.setObject(notMaster);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 主设备线上指令 - 主设备返回指令
     */
    public static void sendMsg_masterDeviceOrder_readResponse(String response) {
        EventBlueToothDeviceResponse eventObject = new EventBlueToothDeviceResponse("masterDeviceReadResponse");
        eventObject.setObject(response);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 主设备线上指令 - 蓝牙设备连接状态发生改变
     */
    public static void sendMsg_masterDeviceOrder_connectionStateResponse(int newState) {
        EventBlueToothDeviceResponse eventObject = new EventBlueToothDeviceResponse("masterDevice_connection_state");
        // newState is passed through as the raw int; this class does not map it to names.
        eventObject.setObject(newState);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 初始化硬件成功
     */
    public static void sendMsg_masterDevice_addSuccess() {
        //关闭扫描 - 角色选择
        EventRoleChoiceFragment eventObject = new EventRoleChoiceFragment("close");
        // Five close events go to five different page classes, in this order: role choice, parent
        // role choice, add-device list, parent info input, teacher info input. Each page hears
        // only its own.
        EventBus.getDefault().post(eventObject);

        //关闭扫描 - 家长角色选择
        EventParentRoleChoiceFragment eventObject_Parent = new EventParentRoleChoiceFragment("close");
        EventBus.getDefault().post(eventObject_Parent);

        //关闭扫描 - 蓝牙添加
        EventAddBlueToothDeviceListFragment eventObject_AddDevice = new EventAddBlueToothDeviceListFragment("close");
        EventBus.getDefault().post(eventObject_AddDevice);


        //关闭页面 - 家长信息录入
        EventParentInforInputFragment eventObject_ParentInforInput = new EventParentInforInputFragment("close");
        EventBus.getDefault().post(eventObject_ParentInforInput);

        //关闭页面 - 老师 信息录入
        EventTeacherInforInputFragment eventObject_TeacherInforInput = new EventTeacherInforInputFragment("close");
        EventBus.getDefault().post(eventObject_TeacherInforInput);
    }

    /**
     * 发送指令
     *
     * @param command 指令
     */
    public static void sendMsg_slaveDeviceOrder(String command) {
        // Slave requests reuse the master tags "order", "initDeviceInfo" and "closeService" on
        // EventSlaveDeviceServer, so the event class alone decides which server acts.
        EventSlaveDeviceServer eventObject = new EventSlaveDeviceServer("order");
        eventObject.setObject(command);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 从设备线上指令 - 初始化设备信息
     */
    public static void sendMsg_slaveDeviceOrder_initDeviceInfo() {
        EventSlaveDeviceServer eventObject = new EventSlaveDeviceServer("initDeviceInfo");
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 从设备线上指令 - 关闭服务
     */
    public static void sendMsg_slaveDeviceOrder_closeService() {
        EventSlaveDeviceServer eventObject = new EventSlaveDeviceServer("closeService");
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 从设备线上指令 -不是从设备
     */
    public static void sendMsg_slaveDeviceOrder_notSlave(boolean notSlave) {
        // Tag "notSlaveDevice" with a flag payload, the slave counterpart of "notMasterDevice".
        EventBlueToothDeviceResponse eventObject = new EventBlueToothDeviceResponse("notSlaveDevice");
        eventObject.setObject(notSlave);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 从设备线上指令 - 从设备返回指令
     */
    public static void sendMsg_slaveDeviceOrder_readResponse(String response) {
        EventBlueToothDeviceResponse eventObject = new EventBlueToothDeviceResponse("slaveDeviceReadResponse");
        eventObject.setObject(response);
        EventBus.getDefault().post(eventObject);
    }

    /**
     * 从设备线上指令 - 蓝牙设备连接状态发生改变
     */
    public static void sendMsg_slaveDeviceOrder_connectionStateResponse(int newState) {
        EventBlueToothDeviceResponse eventObject = new EventBlueToothDeviceResponse("slaveDevice_connection_state");
        eventObject.setObject(newState);
        EventBus.getDefault().post(eventObject);
    }

    // 刷新家长个人信息
    public static void sendMsg_refresh_NaviSettingHome_info() {
        // 家长刷新个人信息
        EventNaviSettingHomeFragment eventNaviSettingHomeFragment = new EventNaviSettingHomeFragment("refresh_data");
        // Goes only to the settings home page, under tag "refresh_data".
        EventBus.getDefault().post(eventNaviSettingHomeFragment);
    }

    // 刷新设备列表
    public static void sendMsg_refresh_deviceBindingList() {

        // 刷新设备列表
        EventDeviceListBindingFragment eventDeviceListBindingFragment = new EventDeviceListBindingFragment("refresh_data");
        // Four pages receive "refresh_data" in turn: binding list, child device list, parent home
        // and home2 map. A page that must refresh on this call has to subscribe to one of these
        // classes.
        EventBus.getDefault().post(eventDeviceListBindingFragment);

        EventNaviParentChildEquListFragment eventNaviParentChildEquListFragment = new EventNaviParentChildEquListFragment("refresh_data");
        EventBus.getDefault().post(eventNaviParentChildEquListFragment);

        EventNaviParentHomeFragment eventNaviParentHomeFragment = new EventNaviParentHomeFragment("refresh_data");
        EventBus.getDefault().post(eventNaviParentHomeFragment);

        // 线上地图
        EventNaviParentHome2Fragment eventNaviParentHome2Fragment = new EventNaviParentHome2Fragment("refresh_data");
        EventBus.getDefault().post(eventNaviParentHome2Fragment);
    }


    public static void sendMsg_refresh_slaveBleSafeditance(OwerEquBean owerEquBean) {
        // 线上地图
        EventNaviParentHome2Fragment eventNaviParentHome2Fragment = new EventNaviParentHome2Fragment("slave_safe_distance");
        // The whole OwerEquBean is the payload under tag "slave_safe_distance".
        eventNaviParentHome2Fragment.setObject(owerEquBean);
        EventBus.getDefault().post(eventNaviParentHome2Fragment);
    }


    /**
     * 更新消息状态
     */
    public static void sendMsg_message_new_status(boolean messageNew) {
        // 老师
        EventNavigationTeacherFragment eventNavigationTeacherFragment = new EventNavigationTeacherFragment("message_new_state");
        // The same flag goes to the teacher and parent navigation events; each page receives it
        // only if it is subscribed.
        eventNavigationTeacherFragment.setObject(messageNew);
        EventBus.getDefault().post(eventNavigationTeacherFragment);

        // 家长
        EventNavigationParentFragment eventNavigationParentFragment = new EventNavigationParentFragment("message_new_state");
        eventNavigationParentFragment.setObject(messageNew);
        EventBus.getDefault().post(eventNavigationParentFragment);
    }

    public static void sendMsg_refresh_parentFrientList() {

        // 刷新好友列表
        EventNaviParentFriendListFragment eventNaviParentFriendListFragment = new EventNaviParentFriendListFragment("refresh_data");
        EventBus.getDefault().post(eventNaviParentFriendListFragment);
    }

    public static void sendMsg_uMengPush_MessageHandler(PushMessageBean bean) {

        // Three push paths share EventUmengPushMessage and are told apart by tag. The first two
        // carry a PushMessageBean and "UmengMessageDetail" carries a MsgInfoBean, so the
        // subscriber must cast the payload according to the tag.
        EventUmengPushMessage eventUmengPushMessage=new EventUmengPushMessage("UmengMessageHandler");
        eventUmengPushMessage.setObject(bean);
        EventBus.getDefault().post(eventUmengPushMessage);
    }

    public static void sendMsg_uMengPush_NotificationClickHandler(PushMessageBean bean) {
        EventUmengPushMessage eventUmengPushMessage=new EventUmengPushMessage("UmengNotificationClickHandler");
        eventUmengPushMessage.setObject(bean);
        EventBus.getDefault().post(eventUmengPushMessage);
    }

    public static void sendMsg_uMengPush_MessageInfoDetail(MsgInfoBean bean) {
        EventUmengPushMessage eventUmengPushMessage=new EventUmengPushMessage("UmengMessageDetail");
        eventUmengPushMessage.setObject(bean);
        EventBus.getDefault().post(eventUmengPushMessage);
    }

    /**
     * 切换首页
     */
    public static void sendMsg_switch_home_page() {
        // 切换到家长端设备列表
        EventBus.getDefault().post(new EventNavigationParentFragment("switch_home_page"));
        // 切换到老师端的设备列表
        EventBus.getDefault().post(new EventNavigationTeacherFragment("switch_home_page"));
    }
}
