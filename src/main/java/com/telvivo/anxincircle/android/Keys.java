/*
 * Holds the constants shared across the app: preference keys, Intent extra keys, request codes,
 * storage paths, request parameter names and BLE order codes. Interface fields are implicitly
 * public static final, so every implementer and caller sees one fixed copy.
 */
package com.telvivo.anxincircle.android;

import android.os.Environment;

import java.io.File;

/**
 * description:flag和路径的定义
 */
public interface Keys {

    /**
     * These top-level keys name stored user data and flags. Changing one makes values saved under
     * the old key unreadable.
     */
    String KEY_USER_INFO = "user_info";
    String KEY_TOKEN = "token";
    String KEY_CHECK_MESSAGE_LOCATION = "key_check_message_location";
    String KEY_PUSH_TOKEN = "key_push_token";
    //用来标记当前推送服务中是否有新的token需要更新
    String KEY_PUSH_TOKEN_HAS_UPDATE = "key_push_token_has_update";
    String KEY_PUSH_TOKEN_TYPE = "key_push_token_type";
    //本地保存协议是否同意的标记
    String KEY_PROTOCOL_AGREE = "key_protocol_agree";

    /**
     * Intent key param
     */
    interface ParamKey {
        //普遍使用的固定字段用来传值
        String KEY_TITLE = "key_title";
        /**
         * KEY_TYPE carries different value types on different screens: an int for
         * GeneralTitleBackActivity, ProtocolActivity and AlarmScreenLockActivity, and a boolean
         * for AddBlueToothDeviceActivity. Each receiver must read it with the matching getter.
         */
        String KEY_TYPE = "key_type";
        String KEY_MAC = "key_mac";
        String KEY_ID = "key_id";
        String KEY_EQU_ID = "key_equ_id";
        String KEY_NAME = "key_name";
        String KEY_BEAN = "key_bean";
        /**
         * The bean keys differ per screen, so the sender and receiver must agree on which constant
         * is used.
         */
        String KEY_MSG_INFO_BEAN = "key_msginfobean";
        //用来传递蓝牙设备
        String KEY_BLE_DEVICE = "key_ble_device";
        //用来标记蓝牙设备匹配
        String KEY_MATCHING_BLUETOOTH = "key_matching_bluetooth";
        //用来标记信息编辑模式
        String KEY_USER_INFO_EDIT_MODEL = "key_user_info_edit_model";
        //需要标记是家长录入的老师还是爸爸或者妈妈
        String KEY_PARENT_ROLE = "key_parent_role";
        //标记下当前移动设备是直接连接主设备而不是扫描连接从设备
        String KEY_MAIN_BIND_MASTER_DEVICE = "key_main_bind_master_device";
        //用来标记当前的model是老师还是家长
        String KEY_PARENT_MODEL = "key_type_parent_model";
        //用来存储当前token上传到服务端的时间点
        String KEY_UMENG_TOKEN_TOMORROW_ZERO_AM = "umengTokenTomorrowDateAtZeroAM";
        //用来传递设备信息
        String KEY_OWER_EQUEST = "key_ower_equest";
        /**
         * KEY_OWER_EQUEST and KEY_OWER_EQUEST_INFO carry the same bean type for two different
         * screens and cannot be swapped.
         */
        String KEY_OWER_EQUEST_INFO = "key_ower_equest_info";
    }

    /**
     * 请求返回flag
     */
    interface RequestCode {
        /**
         * These codes must stay distinct within one caller so onActivityResult can tell photo
         * capture, crop and permission results apart.
         */
        int REQUESTCODE_CAPTURE_PHOTO = 1;
        int REQUESTCODE_CROP_IMG = 2;
        int REQUESTCODE_PERMISSION_CODE_TAKE_PHOTO = 3;
    }

    /**
     * 各种路径
     */
    String APP_NAME = BuildConfig.TAG;
    /**
     * The path constants are computed once, when Keys is first loaded, from the external storage
     * directories at that moment.
     */
    String STORAGE_HOME_PATH = Environment.getExternalStorageDirectory() + File.separator;
    String STORAGE_HOME_DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS) + File.separator;
    /**
     * Built from the public Downloads directory plus BuildConfig.TAG, giving for example
     * "<Downloads>/AnxinCircle". The crash, imgCache and mImg folders sit beneath it.
     */
    String APP_CACHE_PATH = STORAGE_HOME_DOWNLOAD_PATH + APP_NAME;
    String ERROR_LOG_PATH = APP_CACHE_PATH + File.separator + "crash" + File.separator;
    String IMAGE_LOADER_CACHE_PATH = APP_CACHE_PATH + File.separator + "imgCache";
    String MY_IMAGE_LOADER_PATH = APP_CACHE_PATH + File.separator + "mImg";

    //参数key
    String PARM_KEY_CHANNEL = "channel";
    /**
     * These are parameter names for requests; only the names are fixed here.
     */
    String PARM_KEY_DEVICE_ID = "device_id";
    String PARM_KEY_VERSION = "version";
    String PARM_KEY_SIGNATURE = "signature";

    interface OrderKey {
        /**
         * These are two-character order codes, each with its meaning in the trailing comment. Code
         * that reads them must use these exact strings, including the lower-case "0f" and "0a".
         */
        String KEY_READ_DISTANSE_SET_SECURY = "01";                 //设定安全距离
        String KEY_READ_HARDWARE_COMMUNICATION_ID = "03";           //硬件设置通信id
        String KEY_READ_COMMUNICATION_ID_ADD_CHILD = "04";          //添加从设备通信id
        String KEY_READ_PARENT_CHILD = "05";                        //查看关联设备
        String KEY_READ_PARENT_CHILD_DISTANSE = "06";               //查看关联设备状态和距离
        String KEY_READ_DISTANSE_ALERT_TYPE = "07";                 //带主机判断当前主机的报警状态
        String KEY_READ_HARDWARE_VERSION = "08";                    //硬件版本
        String KEY_READ_BATTERY = "0f";                             //主从电池电量查看
        String KEY_READ_DELETE_COMMUNICATION_FROM_MASTER = "0a";    //主设备删除从设备通信id
        String KEY_READ_SAFETY_RANGE = "10";                        //设置安全距离和报警方式
    }

    //主设备mac的存储key
    String KEY_PREF_MASTER_DEVICE_MAC = "key_pref_master_device_mac";
}
