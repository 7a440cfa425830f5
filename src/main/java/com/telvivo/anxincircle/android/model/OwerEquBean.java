/*
 * Model for a device owned by the user. Server fields (identity, contacts, nickname, distance,
 * battery, steps, RSSI) sit alongside local state flags set by the app.
 */
package com.telvivo.anxincircle.android.model;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.base.BaseModel;

public class OwerEquBean implements BaseModel {
    public String communication;
    public String identifier;
    public String tel;
    public String criticalTel;
    public String equHead;
    public String equNickname;
    public int equId;
    public int userEquId;
    public int type;
    public String time;
    public int isRealTime;//是否实时更新。0否。1是
    public int safeDistance;// 警戒距离
    public int distance;
    public int battery;
    public int batteryState;
    public int stepNum;
    public int posi;// RSSI用于判断代替是否连接跟距离相似
    // 以下为非服务器保存的值
    public boolean isConnected;// 是否连接
    public boolean fromService;// 是否来自服务器
    public boolean isScan;// 是否被搜索到
    public boolean isNotUpdateDisReceive;// 是否不更新距离
    /**
     * Sets the flag now and posts a main-thread task that clears it after 1000 * 5 / 2 = 2500 ms.
     * A second call within that window starts another timer, and the earlier timer can then clear
     * the flag less than 2.5 s after the latest call.
     */
    public void setUpdateReceive() {
        this.isNotUpdateDisReceive = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNotUpdateDisReceive = false;
            }
        }, 1000 * 5 / 2);
    }
}
