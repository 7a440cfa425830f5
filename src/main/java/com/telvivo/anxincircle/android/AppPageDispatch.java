/*
 * Starts the app's screens and background services from one place. Each static method builds an
 * explicit Intent for one target class and puts in the extras that screen reads, mostly under keys
 * from Keys.ParamKey and sometimes under raw strings. It then sets any launch flags and starts the
 * target through the given Context, Fragment or Activity. The class keeps no state of its own. The
 * alarm methods check AlarmScreenLockActivity's static flags and call MyApplication.beginAlert or
 * endAlert around that screen's life. Push-message clicks go through beginPushMessageClick, which
 * picks an entrust screen by message type. The service starters wrap a MAC address in a BleDevice,
 * so the master and slave servers always get the same extra shape.
 */
package com.telvivo.anxincircle.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.activity.AddBleDeviceMasterActivity;
import com.telvivo.anxincircle.android.activity.AddBleDeviceSlaveActivity;
import com.telvivo.anxincircle.android.activity.AddBlueToothDeviceActivity;
import com.telvivo.anxincircle.android.activity.AlarmScreenLockActivity;
import com.telvivo.anxincircle.android.activity.AppUpdateActivity;
import com.telvivo.anxincircle.android.activity.DeviceListBindingActivity;
import com.telvivo.anxincircle.android.activity.DialogBleMasterAlertActivity;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.activity.LoginModuleActivity;
import com.telvivo.anxincircle.android.activity.MainActivity;
import com.telvivo.anxincircle.android.activity.MainTestActivity;
import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.activity.ParentInforInputActivity;
import com.telvivo.anxincircle.android.activity.ParentRoleChoiceActivity;
import com.telvivo.anxincircle.android.activity.ProtocolActivity;
import com.telvivo.anxincircle.android.activity.RoleChoiceActivity;
import com.telvivo.anxincircle.android.activity.ScanBluetoothDeviceActivity;
import com.telvivo.anxincircle.android.activity.ScanMineBleDeviceActivity;
import com.telvivo.anxincircle.android.activity.ScanSlaveBleDeviceActivity;
import com.telvivo.anxincircle.android.activity.SystemSettingActivity;
import com.telvivo.anxincircle.android.activity.TeacherInforInputActivity;
import com.telvivo.anxincircle.android.activity.WelcomeActivity;
import com.telvivo.anxincircle.android.event.EventAlarmScreenLockActivity;
import com.telvivo.anxincircle.android.model.BleDevice;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.push.PushManager;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.service.MasterDeviceServer;
import com.telvivo.anxincircle.android.service.PushTokenService;
import com.telvivo.anxincircle.android.service.SlaveDeviceServer;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static and is called through the class name. Methods that use
 * context.startActivity without FLAG_ACTIVITY_NEW_TASK need an Activity context; from an
 * Application or Service context Android throws AndroidRuntimeException. The alert, push and
 * settings methods add that flag so non-Activity callers can use them.
 */
public class AppPageDispatch {

    /**************************************web跳转***************************************/
    /**
     * AppUpdateActivity 检测更新页面
     *
     * @param context
     */
    public static void beginAppUpdateActivity(Context context, String key_id, String key_title) {
        // The id and title go under KEY_ID and KEY_TITLE. A null argument is stored as a null
        // extra, so AppUpdateActivity must cope with a missing value.
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_ID, key_id);
        intent.putExtra(Keys.ParamKey.KEY_TITLE, key_title);
        context.startActivity(intent);
    }

    /**
     * MainTestActivity 测试Activity
     *
     * @param context
     */
    public static void beginMainTest(Context context) {
        Intent intent = new Intent(context, MainTestActivity.class);
        context.startActivity(intent);
    }

    /**
     * android原生的Intent，跳转到浏览器
     *
     * @param context
     */
    public static void beginWebViewDefault(Context context, String url) {
        // Uri.parse does not validate the string. If no installed app handles the resulting
        // ACTION_VIEW, startActivity throws ActivityNotFoundException, and this method does not
        // catch it.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    /**************************************用户登录注册忘记密码***************************************/
    /**
     * WelcomeActivity 欢迎页
     *
     * @param context
     */
    public static void beginWelcome(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // setFlags replaces all flags with CLEAR_TOP alone. If a WelcomeActivity is already in the
        // task, everything above it is finished. Without SINGLE_TOP, a standard-mode welcome
        // instance is also finished and recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * MainActivity 主页以及搜索，消息
     * homeImage 主页
     * search 搜索
     * message 消息
     *
     * @param context
     */
    public static void beginMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP plus SINGLE_TOP pops the screens above an existing MainActivity and hands it
        // this Intent through onNewIntent instead of recreating it, so the home screen's state
        // survives.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * MainActivity 主页以及搜索，消息
     * 老师绑定主设备逻辑
     * homeImage 主页
     * search 搜索
     * message 消息
     *
     * @param context
     */
    public static void beginMainBindMaster(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Unlike beginMain, no clear-top flags are set here, so the result depends on
        // MainActivity's declared launch mode. The true extra marks that the phone binds the
        // master device directly.
        intent.putExtra(Keys.ParamKey.KEY_MAIN_BIND_MASTER_DEVICE, true);
        context.startActivity(intent);
    }

    /**
     * LoginModuleActivity 登录模块整合页
     *
     * @param context
     */
    public static void beginLogin(Context context) {
        Intent intent = new Intent(context, LoginModuleActivity.class);
        // The mode goes under the raw key "type", not Keys.ParamKey.KEY_TYPE ("key_type"), so
        // LoginModuleActivity has to read "type". The login entry also clears the back stack down
        // to any existing login screen.
        intent.putExtra("type", LoginModuleActivity.TYPE_LOGIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * LoginModuleActivity 登录模块整合页
     *
     * @param context
     */
    public static void beginRegister(Context context) {
        Intent intent = new Intent(context, LoginModuleActivity.class);
        // Register mode sets no flags, so the login module opens on top of the caller and back
        // returns there.
        intent.putExtra("type", LoginModuleActivity.TYPE_REGISTER);
        context.startActivity(intent);
    }

    /**
     * LoginModuleActivity 登录模块整合页
     *
     * @param fragment
     */
    public static void beginForgetPwd(Fragment fragment, int requestCode) {
        // fragment.getContext() is null while the fragment is detached, so call this only while it
        // is attached. The result comes back to the fragment's onActivityResult with this
        // requestCode.
        Intent intent = new Intent(fragment.getContext(), LoginModuleActivity.class);
        intent.putExtra("type", LoginModuleActivity.TYPE_FORGET_PWD);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * RoleChoiceActivity 角色选择
     *
     * @param context
     */
    public static void beginRoleChoice(Context context) {
        Intent intent = new Intent(context, RoleChoiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * ParentRoleChoiceActivity 创建账号角色选择
     *
     * @param context
     */
    public static void beginParentRoleChoice(Context context) {
        Intent intent = new Intent(context, ParentRoleChoiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * AddBleDeviceMasterActivity 添加主设备
     *
     * @param context
     */
    public static void beginAddBleDeviceMasterActivity(Context context, PerfectDataBean bean) {
        Intent intent = new Intent(context, AddBleDeviceMasterActivity.class);
        // The whole PerfectDataBean rides under the generic KEY_BEAN key.
        intent.putExtra(Keys.ParamKey.KEY_BEAN, bean);
        context.startActivity(intent);
    }

    /**
     * AddBleDeviceSlaveActivity 添加从设备
     *
     * @param context
     */
    public static void beginAddBleDeviceSlaveActivity(Context context, String key_mac) {
        Intent intent = new Intent(context, AddBleDeviceSlaveActivity.class);
        // The slave-add screen gets only the MAC under KEY_MAC.
        intent.putExtra(Keys.ParamKey.KEY_MAC, key_mac);
        context.startActivity(intent);
    }

    /**
     * 主设备异常断开提示
     *
     * @param context
     */
    public static void beginDialogBleMasterAlertActivity(Context context) {
        // A null context returns quietly, so background callers such as BLE callbacks can call
        // this without checking first.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DialogBleMasterAlertActivity.class);
        // NEW_TASK lets the disconnect alert open from a service or the application context as
        // well as from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * ParentInforInputActivity 家长信息录入 确定角色的类型
     *
     * @param context
     * @param parentRole
     */
    public static void beginParentInforInput(Context context, String parentRole) {
        Intent intent = new Intent(context, ParentInforInputActivity.class);
        // The role string decides which kind of parent is entered. With no
        // KEY_USER_INFO_EDIT_MODEL extra, the screen runs in input mode.
        intent.putExtra(Keys.ParamKey.KEY_PARENT_ROLE, parentRole);
        context.startActivity(intent);
    }

    /**
     * ParentInforInputActivity 家长信息录入 编辑模式
     *
     * @param context
     */
    public static void beginParentInforEdit(Context context) {
        Intent intent = new Intent(context, ParentInforInputActivity.class);
        // Edit mode sends only the true flag and no KEY_PARENT_ROLE, so the screen gets a null
        // role there.
        intent.putExtra(Keys.ParamKey.KEY_USER_INFO_EDIT_MODEL, true);
        context.startActivity(intent);
    }

    /**
     * TeacherInforInputActivity 老师信息录入
     *
     * @param context
     */
    public static void beginTeacherInforInput(Context context) {
        Intent intent = new Intent(context, TeacherInforInputActivity.class);
        context.startActivity(intent);
    }

    /**
     * TeacherInforInputActivity 老师信息录入 编辑模式
     *
     * @param context
     */
    public static void beginTeacherInforEdit(Context context) {
        Intent intent = new Intent(context, TeacherInforInputActivity.class);
        // Same target as beginTeacherInforInput. The KEY_USER_INFO_EDIT_MODEL flag is the only
        // difference between the two.
        intent.putExtra(Keys.ParamKey.KEY_USER_INFO_EDIT_MODEL, true);
        context.startActivity(intent);
    }

    /**************************************首页图标点击跳转***************************************/
    /**
     * ScanBluetoothDeviceActivity 扫描蓝牙设备
     *
     * @param fragment
     */
    public static void beginScanBluetoothDevices(Fragment fragment, int requestCode) {
        // No "type" extra is set, so ScanBluetoothDeviceActivity falls back to its own default
        // mode. The other scan starters pass 2, 1 or 0.
        Intent intent = new Intent(fragment.getContext(), ScanBluetoothDeviceActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * ScanBluetoothDeviceActivity 扫描蓝牙设备
     *
     * @param fragment
     */
    public static void beginScanMasterBleDevices(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ScanBluetoothDeviceActivity.class);
        // The master scan passes 2 under the raw key "type". The result returns to the fragment
        // under requestCode.
        intent.putExtra("type", 2);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * ScanBluetoothDeviceActivity 扫描蓝牙设备
     *
     * @param fragment
     */
    public static void beginScanSlaverBleDevices(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ScanBluetoothDeviceActivity.class);
        // The slave scan passes 1 under the same raw "type" key.
        intent.putExtra("type", 1);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * ScanBluetoothDeviceActivity 扫描蓝牙设备
     *
     * @param activity
     */
    public static void beginScanBleDevices(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanBluetoothDeviceActivity.class);
        // This Activity-based variant passes 0, so callers without a fragment get the third mode.
        // The result goes to the activity's onActivityResult.
        intent.putExtra("type",
                0);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * ScanMineBleDeviceActivity 我的设备
     *
     * @param activity
     */
    public static void beginScanMineBleDeviceActivity(Activity activity) {
        // No result is expected; this is a plain start from an Activity.
        Intent intent = new Intent(activity, ScanMineBleDeviceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * ScanSlaveBleDeviceActivity 设定关联设备
     *
     * @param context
     */
    public static void beginScanSlaveBleDeviceActivity(Context context, String name,
                                                       String img, String mac) {
        // The three values use the raw keys "name", "img" and "mac" rather than ParamKey
        // constants, and the receiver must match these spellings.
        Intent intent = new Intent(context, ScanSlaveBleDeviceActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("img", img);
        intent.putExtra("mac", mac);
        context.startActivity(intent);
    }

    /**
     * AddBlueToothDeviceActivity 添加蓝牙设备
     *
     * @param context
     */
    public static void beginScanBluetoothDevices(Context context, boolean type) {
        // Despite its shared name with the fragment overloads, this opens
        // AddBlueToothDeviceActivity. It puts a boolean under KEY_TYPE, while other screens get an
        // int there, so the receiver must read it with getBooleanExtra.
        Intent intent = new Intent(context, AddBlueToothDeviceActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * AddBlueToothDeviceActivity 蓝牙设备匹配
     *
     * @param context
     */
    public static void beginBluetoothDeviceMatch(Context context) {
        Intent intent = new Intent(context, AddBlueToothDeviceActivity.class);
        // Matching mode uses its own boolean key, so KEY_TYPE is left unset in this path.
        intent.putExtra(Keys.ParamKey.KEY_MATCHING_BLUETOOTH, true);
        context.startActivity(intent);
    }

    /**************************************老师首页跳转***************************************/
    /**
     * NavigationActivity 导航设置判断老师家长
     *
     * @param context
     */
    public static void beginNavigationTeacher(Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        // The teacher navigation sends no KEY_PARENT_MODEL, which separates it from
        // beginNavigationParent. Both reuse an existing NavigationActivity through clear-top plus
        // single-top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局
     *
     * @param context
     */
    public static void beginMessageListHardware(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        // GeneralTitleBackActivity is a shared host screen, and the int under KEY_TYPE picks which
        // content it shows. Each begin… method targeting it differs only in that constant and its
        // extra payload.
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_MESSAGE_LIST_HARDWARE);
        context.startActivity(intent);
    }

    /**
     * DeviceListBindingActivity硬件设置列表
     *
     * @param context
     */
    public static void beginBindingDeviceList(Context context) {
        Intent intent = new Intent(context, DeviceListBindingActivity.class);
        context.startActivity(intent);
    }

    /**
     * DeviceListBindingActivity硬件设置列表，添加从设备
     *
     * @param context
     */
    public static void beginBindingDeviceListWithSlave(Context context) {
        Intent intent = new Intent(context, DeviceListBindingActivity.class);
        // The raw "addSlave" key set to true tells the binding list to go on to adding a slave
        // device.
        intent.putExtra("addSlave", true);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity 设备信息
     *
     * @param context
     */
    public static void beginDeviceInformation(Context context, OwerEquBean owerEquBean) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_INFORMATION);
        // The information view reads the bean under KEY_OWER_EQUEST.
        intent.putExtra(Keys.ParamKey.KEY_OWER_EQUEST, owerEquBean);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity 设备修改数据
     *
     * @param context
     */
    public static void beginDeviceModifyData(Context context, OwerEquBean owerEquBean) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_MODIFY_DATA);
        // The modify view uses a different key, KEY_OWER_EQUEST_INFO, for the same bean type.
        // Putting the bean under the other key leaves the screen without it.
        intent.putExtra(Keys.ParamKey.KEY_OWER_EQUEST_INFO, owerEquBean);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity 设备添设备
     *
     * @param context
     */
    public static void beginDeviceAdditionData(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_ADDITION_DATA);
        context.startActivity(intent);
    }

    /**************************************家长首页跳转***************************************/
    /**
     * NavigationActivity 导航设置判断老师家长
     *
     * @param context
     */
    public static void beginNavigationParent(Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The only difference from beginNavigationTeacher is this true KEY_PARENT_MODEL extra,
        // which switches the navigation to the parent side.
        intent.putExtra(Keys.ParamKey.KEY_PARENT_MODEL, true);
        context.startActivity(intent);
    }

    public static void beginAddSlaveDeviceList(Context context) {
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局
     *
     * @param context
     */
    public static void beginMessageListParent(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_MESSAGE_LIST_PARENT);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局
     *
     * @param context
     */
    public static void beginParentEntrustMotherList(Context context, String equId) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_MOTHER_LIST);
        // The target device is named only by equId under KEY_EQU_ID.
        intent.putExtra(Keys.ParamKey.KEY_EQU_ID, equId);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局
     *
     * @param context
     */
    public static void beginParentEntrustTimeSet(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_TIME_SETTING);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局
     *
     * @param context
     */
    public static void beginSearchParentFriendList(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_SEARCH_PARENT_FRIEND_LIST);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局
     *
     * @param context
     */
    public static void beginParentEntrustRequestFriendManager(Context context, MsgInfoBean bean) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_REQUEST_FRIEND_MANAGER);
        intent.putExtra(Keys.ParamKey.KEY_MSG_INFO_BEAN, bean);
        // NEW_TASK is set because beginPushMessageClick routes here, and it may run with a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局  从消息处跳到设备管理处理
     *
     * @param context
     */
    public static void beginParentEntrustRequestEquipmentManager(Context context, MsgInfoBean bean) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_REQUEST_EQUIPMENT_MANAGER);
        intent.putExtra(Keys.ParamKey.KEY_MSG_INFO_BEAN, bean);
        // This is the equipment counterpart of the friend-request screen and also carries the
        // MsgInfoBean and NEW_TASK. beginPushMessageClick sends message types 5, 6 and 7 here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**************************************底部Tab系统设置跳转***************************************/
    /**
     * SystemSettingActivity 系统设置
     *
     * @param context
     */
    public static void beginSystemSetting(Context context) {
        Intent intent = new Intent(context, SystemSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局,联系我们
     *
     * @param context
     */
    public static void beginContractUs(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        // The contact, about and feedback pages differ only in the GeneralTitleBackActivity type
        // constant.
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_SYSTEM_CONTACT_US);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局,关于我们
     *
     * @param context
     */
    public static void beginAboutUs(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_SYSTEM_ABOUT_US);
        context.startActivity(intent);
    }

    /**
     * GeneralTitleBackActivity通用带返回键的标题布局,意见反馈
     *
     * @param context
     */
    public static void beginFeedback(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_SYSTEM_FEEDBACK);
        context.startActivity(intent);
    }

    /**************************************报警摇一摇***************************************/
    /**
     * AlarmScreenLockActivity 报警
     *
     * @param context
     */
    public static void beginAlarmScreenLock(Context context, String name, String id) {
        // If the alarm screen is already alerted or in the foreground, the call does nothing.
        // Repeated alarm triggers therefore don't stack extra alarm screens.
        if (AlarmScreenLockActivity.isAlerted || AlarmScreenLockActivity.isForeground) {

        } else {
            //重新创建AlarmScreenLockActivity时将标记改为true！
            MyApplication.beginAlert();

            Intent intent = new Intent(context, AlarmScreenLockActivity.class);
            intent.putExtra(Keys.ParamKey.KEY_NAME, name);
            intent.putExtra(Keys.ParamKey.KEY_ID, id);
            // NEW_TASK is needed because alarms may be raised from a service or a BLE callback
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * AlarmScreenLockActivity 报警页面离线到在线弹出 进行停止服务
     *
     * @param context
     */
    public static void beginAlarmScreenLockUnline(Context context, String name, String id) {
        if (AlarmScreenLockActivity.isAlerted || AlarmScreenLockActivity.isForeground) {

        } else {
            //重新创建AlarmScreenLockActivity时将标记改为true！
            MyApplication.beginAlert();

            Intent intent = new Intent(context, AlarmScreenLockActivity.class);
            // Same gate and extras as beginAlarmScreenLock, plus KEY_TYPE = 1. The screen reads
            // this to tell the offline-to-online case apart; the plain alarm leaves KEY_TYPE
            // unset.
            intent.putExtra(Keys.ParamKey.KEY_TYPE, 1);
            intent.putExtra(Keys.ParamKey.KEY_NAME, name);
            intent.putExtra(Keys.ParamKey.KEY_ID, id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * AlarmScreenLockActivity 停止报警页面
     *
     * @param object
     */
    public static void beginAlarmScreenLockClose(String object) {
        //销毁AlarmScreenLockActivity时将标记改为false！
        MyApplication.endAlert();
        // Closing is signalled through the default EventBus rather than an Intent. Only a
        // subscriber registered at post time gets the "close" event, carrying the given object
        // along.
        EventAlarmScreenLockActivity eventAlarmScreenLockActivity = new EventAlarmScreenLockActivity("close");
        eventAlarmScreenLockActivity.setObject(object);
        EventBus.getDefault().post(eventAlarmScreenLockActivity);
    }

    /**************************************ChangePhoneActivity***************************************/
    /**
     * GeneralTitleBackActivity通用带返回键的标题布局
     *
     * @param context
     */
    public static void beginChangePhone(Context context) {
        Intent intent = new Intent(context, GeneralTitleBackActivity.class);
        intent.putExtra(Keys.ParamKey.KEY_TYPE, GeneralTitleBackActivity.TYPE_CHANGE_PHONE);
        context.startActivity(intent);
    }

    /**************************************MasterDeviceServer启动***************************************/
    /**
     * 开启MasterDeviceServer
     *
     * @param context
     */
    public static void beginResartMasterDeviceServer(Context context) {
        // Rebuilds a BleDevice from the master MAC stored by AccountUtil and delegates. The result
        // matches beginMasterDeviceServer(context, savedMac).
        BleDevice bleDevice = new BleDevice();
        bleDevice.address = AccountUtil.getInstance()
                .getMasterDeviceMac();
        beginMasterDeviceServer(context, bleDevice);
    }

    /**
     * 初始化主设备蓝牙并开启BleEquipService
     *
     * @param context
     */
    public static void beginBleDeviceService(Context context) {
        // A null context returns before any BLE setup.
        if (context == null) {
            return;
        }
        // The master BLE is set up with the application context before the start request.
        // startService only queues onStartCommand for later on the main thread, so the setup has
        // finished by then.
        BleEquipService.initMasterBle(context.getApplicationContext());
        context.startService(new Intent(context, BleEquipService.class));
    }

    /**
     * 开启MasterDeviceServer
     *
     * @param context
     */
    public static void beginMasterDeviceServer(Context context, BleDevice info) {
        // startService hands each Intent to the single running MasterDeviceServer through
        // onStartCommand. Repeated calls do not create a second service instance.
        Intent intent = new Intent(context, MasterDeviceServer.class);
        intent.putExtra(Keys.ParamKey.KEY_BLE_DEVICE, info);
        context.startService(intent);
    }

    /**
     * 开启MasterDeviceServer
     *
     * @param context
     * @param mac
     */
    public static void beginMasterDeviceServer(Context context, String mac) {
        // This builds the same KEY_BLE_DEVICE extra as the BleDevice overload, with only the
        // address filled in.
        BleDevice bleDevice = new BleDevice();
        bleDevice.address = mac;
        Intent intent = new Intent(context, MasterDeviceServer.class);
        intent.putExtra(Keys.ParamKey.KEY_BLE_DEVICE, bleDevice);
        context.startService(intent);
    }

    /**
     * 开启SlaveDeviceServer
     *
     * @param context
     */
    public static void beginSlaveDeviceServer(Context context, BleDevice info) {
        // The slave server gets the device under the same KEY_BLE_DEVICE key the master server
        // uses.
        Intent intent = new Intent(context, SlaveDeviceServer.class);
        intent.putExtra(Keys.ParamKey.KEY_BLE_DEVICE, info);
        context.startService(intent);
    }

    /**
     * 开启SlaveDeviceServer
     *
     * @param context
     * @param mac
     */
    public static void beginSlaveDeviceServer(Context context, String mac) {
        // As with the master overload, only the address is set on the wrapped BleDevice.
        BleDevice bleDevice = new BleDevice();
        bleDevice.address = mac;
        Intent intent = new Intent(context, SlaveDeviceServer.class);
        intent.putExtra(Keys.ParamKey.KEY_BLE_DEVICE, bleDevice);
        context.startService(intent);
    }

    /**********************************消息推送后台服务相关操作***********************************/
    /**
     * 开启更新服务进行推送token的更新及上传
     *
     * @param context
     */
    public static void beginPushDeviceTokenUpdateServer(Context context) {
        // This sends only a start request with no extras; PushTokenService does the token refresh
        // and upload.
        Intent intent = new Intent(context, PushTokenService.class);
        context.startService(intent);
    }

    /**
     * 新启动获取消息数据
     *
     * @param context
     * @param msgId
     */
    public static void beginPushMessageInfo(Context context, String msgId) {
        // This does not navigate. It hands the message id to the PushManager singleton to fetch
        // its details.
        PushManager.getInstance()
                .user_getMsgInfo(context, msgId);
    }

    /**
     * 页面判定跳转，跳转到对应消息页面进行推送消息操作
     *
     * @param context
     * @param msgInfoBean
     */
    public static void beginPushMessageClick(Context context, MsgInfoBean msgInfoBean) {
        // A null message, or one with isEffective equal to 2, is ignored and no screen opens.
        if (msgInfoBean == null || msgInfoBean.isEffective == 2) {

        } else {
            // Type 1 opens the friend-request manager. Types 5, 6 and 7 open the equipment
            // manager, so a type 6 message lands there. Any other type opens nothing.
            if (msgInfoBean.type == 1) {
                AppPageDispatch.beginParentEntrustRequestFriendManager(context, msgInfoBean);
            } else if (msgInfoBean.type == 5 || msgInfoBean.type == 6 || msgInfoBean.type == 7) {
                AppPageDispatch.beginParentEntrustRequestEquipmentManager(context, msgInfoBean);
            }
        }
    }

    /****************************************进行系统权限相关的操作********************************************/
    /**
     * 跳转页面进行应用权限设置
     *
     * @param context
     */
    public static void beginAppSetting(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings page open from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every SDK level falls into one branch, so an action is always set. On API 9 and above
        // the app-details page is opened with a "package:" URI built from this app's package name.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            // The lower branch targets a settings component by class name and passes the package
            // under a settings-specific extra.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /*************************************协议相关内容*****************************************/
    /**
     * 用户服务协议
     *
     * @param context
     */
    public static void beginProtocolUser(Context context) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        // KEY_TYPE 1 opens the user service agreement.
        intent.putExtra(Keys.ParamKey.KEY_TYPE, 1);
        context.startActivity(intent);
    }

    /**
     * 用户隐私服务协议
     *
     * @param context
     */
    public static void beginProtocolPrivacy(Context context) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        // KEY_TYPE 2 opens the privacy agreement in the same ProtocolActivity.
        intent.putExtra(Keys.ParamKey.KEY_TYPE, 2);
        context.startActivity(intent);
    }
}
