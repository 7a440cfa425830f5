/*
 * Holds process-wide shared state: mutable static flags and beans passed between screens, server
 * URL prefixes, and label tables for the distance and alarm pickers. The fields have no
 * synchronization and reset only when the process restarts or clearAllState runs.
 */
package com.telvivo.anxincircle.android;

import android.bluetooth.BluetoothDevice;

import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.model.PerfectDataBean;

import java.util.ArrayList;
import java.util.List;

public class F {

    /**
     * 是否有BleDevice添加
     */
    public static boolean addMainBluetoothDevice = false;

    /**
     * 是否已连接主设备
     */
    public static boolean isConnectMasterDevice = false;

    public static BluetoothDevice bluetoothDevice;

    public static PerfectDataBean perfectDataBean;

    public static MsgInfoBean mMsgInfoBean;

    /**
     * 请求网络和图片加载的路径
     */
    public static final String BASE_URL = BuildConfig.BASE_URL + "/xysh/api/";
    /**
     * Callers append a file id to this prefix to build an image download address.
     */
    public static final String BASE_IMAGE_URL = BuildConfig.BASE_URL + "/xysh/downloadFile.do?id=";

    /**
     * 获取安全距离数据
     *
     * @return
     */
    public static List<String> getDistanceAll() {
        List<String> stringList = new ArrayList<>();
        // This yields 301 labels. Index 0 is the mute label, and index i is "i" plus "m", so index
        // 25 reads "25m" and a picker position equals metres.
        for (int i = 0; i <= 300; i++) {
            if (i == 0) {
                stringList.add("静音");
            } else {
                stringList.add(i + "m");
            }
        }
        return stringList;
    }

    /**
     * 各报警方式的显示文字
     */
    public static final String sharkTypes[] = new String[]{"没有报警", "声音", "光", "震动",
            "声音和光", "声音和震动", "光和震动", "声音、光、震动"};

    /**
     * 清除所有状态时使用
     */
    public static void clearAllState() {
        // Resets the shared state by setting addMainBluetoothDevice to true and dropping
        // perfectDataBean. The other statics are left unchanged.
        F.addMainBluetoothDevice = true;
        F.perfectDataBean = null;
    }
}
