/*
 * Syncs distance history from a Bluetooth device to the server as a chain of asynchronous steps.
 * start checks the link and battery, then asks the device for its stored dates. When the last
 * section arrives, it drops dates that DateUtil flags against the device's current day and asks
 * the server which of the rest lack distance data. Those dates fill mDateListFromService, a queue
 * shared by beginSycnData, step2 and user_intoDistanceInfo: the head date is read from the device
 * and uploaded, removed once the server accepts it, and the next date starts after 300 ms. When
 * the queue empties, the completion event fires if anything was synced, and success is reported.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.text.TextUtils;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command21;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.model.IsHaveDataBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 同步历史距离记录 → 查询存储的所有日期 、 查询服务器未保存的日期 、 逐日发送查询距离记录指令 、 上传数据
 */
public class ActionRecordDistanceNum implements ActionTransaction {
    /**
     * May be null, so each call site checks it before reporting begin, error, response or end.
     */
    private OnTransactionListener mlistener;

    private   boolean isReSended;//是否已经是重发

    private   long delayMillis = 5000;
    /**
     * Filled section by section from the device reply in step1; section 1 clears it first so a
     * repeated query does not stack old dates.
     */
    private   List<String> mDateList = new ArrayList<>();//设备查询得到的所有日期
    /**
     * Works as the sync queue: the head is the date in progress, and it leaves the list only after
     * the server accepts its upload.
     */
    private   List<String> mDateListFromService = new ArrayList<>();//服务器返回的没有保存的日期
    private   BleEquipDevice mBleEquip;
    /**
     * Communication id taken once at construction; it goes into the upload payload and the
     * completion event.
     */
    private   String mCommId;

    /**
     * Set whenever a queued date is started, so the completion event is sent only for a run that
     * synced something.
     */
    private    boolean hasSycnData;

    /**
     * Passes a null listener, so this transaction reports no errors or progress.
     */
    public ActionRecordDistanceNum(BleEquipDevice bleEquip) {//不需要进度回调的
        this(bleEquip, null);
    }

    /**
     * With a null device this reports the error and returns, leaving the device, communication id
     * and listener unset; start then does nothing.
     */
    public ActionRecordDistanceNum(BleEquipDevice bleEquip, OnTransactionListener mlistener) {
        if (bleEquip == null) {
            if (mlistener != null) mlistener.onError("device_null", "未找到对应Ble设备");
            return;
        }
        this.mBleEquip = bleEquip;
        this.mCommId = mBleEquip.communicationId;
        setListener(mlistener);
    }

    /**
     * 设置回调
     */
    public void setListener(OnTransactionListener listener) {
        this.mlistener = listener;
    }

    @Override
    public void start() {
        // Guards the null-device constructor path, where no device was stored.
        if (mBleEquip == null) return;
        if (mlistener != null) mlistener.onBegin();
        // initStep has an empty body here, so control goes straight to step1.
        initStep();
        step1();
    }

    public void reStart() {
        isReSended = true;
        initStep();
    }


    /**
     * 第一步. 查询所有记录日期(存储的)
     */
    private void step1() {
        // Each failure path reports onError and then onEnd, ending the run before any command is
        // sent.
        if (!mBleEquip.isConnect()) {
            if (mlistener != null)
                mlistener.onError("device_unline", "蓝牙设备未连接!");
            if (mlistener != null ) mlistener.onEnd();
            return;
        }

        // A battery state of 4 stops the run with the low-battery message but the same error code
        // as a disconnected device.
        if (mBleEquip.batteryState == 4) {
            if (mlistener != null)
                mlistener.onError("device_unline", "蓝牙设备电量低!");
            if (mlistener != null ) mlistener.onEnd();
            return;
        }

        String command = Command21.getDate();
        mBleEquip.sendCommand(command, new OnCommandReceiveListener() {

            @Override
            public void OnCommandReceive(String communicationId, String hexstr) {
                // Replies from other devices can reach this listener; any whose id differs is
                // ignored.
                if (!mBleEquip.communicationId.equalsIgnoreCase(communicationId)) return;
                CommandResp commandResp = new CommandResp(hexstr);
                String key = commandResp.key;
                String content = commandResp.content;
                int lengthByteCon = commandResp.lengthByteCon;
                // Only replies keyed KEY_COMMAND_15 belong to this date query; others are dropped
                // silently.
                if (!key.equalsIgnoreCase(CommandKey.KEY_COMMAND_15)) return;
                // Hex content must be twice the declared byte count, e.g. lengthByteCon 5 needs 10
                // characters; otherwise the reply is reported as a command error and the run ends.
                if (content.length() == lengthByteCon * 2) {
                    //content 首字节为分段标识
                    String con_01 = content.substring(0, 2);
                    // The first content byte is the section number: 1 restarts the list, 2 marks
                    // the last part and triggers the server query, and any other value just
                    // appends.
                    int sectionNum = Integer.parseInt(con_01, 16);
                    if (sectionNum == 1) mDateList.clear();
                    //数据处理
                    List<String> dataList = Command21.parseDateList(hexstr);
                    // A null parse result appends nothing but still lets a section 2 reply
                    // continue to the server step.
                    if (dataList != null) mDateList.addAll(dataList);
                    if (sectionNum == 2) {//表示数据已发完
                        user_getIsHaveData();//获取没有保存的日历日期
                    }
                } else {
                    if (mlistener != null) {
                        mlistener.onError(commandResp.key, "查询存储的所有日期(指令错误)");
                        if (mlistener != null ) mlistener.onEnd();
                    }
                }
            }
        });
    }

    /**
     * 第二步. 查询哪些是没有保存(获取服务器没有的日期信息)
     */
    public void user_getIsHaveData() {
        // With no stored dates, or no device time longer than ten characters to filter by, it
        // returns and nothing further happens.
        if (mDateList == null || mDateList.size() == 0) return;
        String currTimestamp = mBleEquip.time;
        if (currTimestamp == null || currTimestamp.length() <= 10) return;
        String currHallDate = currTimestamp.substring(0, 10);//设备当前时间的前10位,即当天日期
        //按当天日期过滤设备上的日期
        Iterator<String> it = mDateList.iterator();
        while (it.hasNext()) {
            String date = it.next();
            // Dates that dateComparator reports as true against the current day are removed
            // through the iterator, which keeps the loop from throwing
            // ConcurrentModificationException.
            boolean needRemove = DateUtil.dateComparator(date, currHallDate);
            if (needRemove) it.remove();
        }
        // Joins the non-null dates with commas and trims the trailing one, e.g. three dates give
        // "a,b,c"; an empty list sends an empty string.
        StringBuilder sb = new StringBuilder();
        for (String date : mDateList) {
            if (date != null) {
                sb.append(date).append(",");
            }
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        String allTime = sb.toString();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "communication", mBleEquip.communicationId,
                "allTime", allTime
        );
        ServiceUtil.createService(APIService.class)
                .user_getIsHaveData(params)
                .enqueue(new Callback<ApiResponseBody<IsHaveDataBean>>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody<IsHaveDataBean>> call, Response<ApiResponseBody<IsHaveDataBean>> response) {
                        // An unsuccessful HTTP response, like onFailure below, is only logged, and
                        // no listener callback follows.
                        if (!response.isSuccessful()) {
                            LogUtil.LogE(response.message());
                            return;
                        }
                        ApiResponseBody<IsHaveDataBean> body = response.body();
                        IsHaveDataBean result = body == null ? null : body.getResult();
                        // Cleared before refilling; a missing or empty result leaves nothing to
                        // sync and starts no thread.
                        mDateListFromService.clear();
                        if (result == null || result.isHaveData == null || result.isHaveData.size() == 0) return;
                        for (IsHaveDataBean.IsHaveData item : result.isHaveData) {
                            //距离数据: ( 0=没有保存，1=保存  ）
                            int isHaveDisCurrData = item.isDistanceAll;
                            // Keeps only items whose distance flag is 0, i.e. not yet saved on the
                            // server.
                            if (isHaveDisCurrData != 0) continue;
                            String curr_allTime = item.time;//每天数据对应存取 date
                            // Times of ten characters or fewer are skipped; the first ten
                            // characters become the date key used for the device request and the
                            // queue.
                            if (curr_allTime.length() <= 10) continue;
                            String curr_date = curr_allTime.substring(0, 10);
                            mDateListFromService.add(curr_date);
                        }

                        //子线程开始 不断取值并同步
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                beginSycnData();
                            }
                        }).start();

                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody<IsHaveDataBean>> call,
                                          Throwable t) {
                        LogUtil.LogE(t.toString());
                    }

                });
    }

    /**
     * 第三步  给没保存的日期发送运动数据指令
     */
    private void step2(final String date) {
        if (!mBleEquip.isConnect()) {
            if (mlistener != null)
                mlistener.onError("device_unline", "蓝牙设备未连接!");
            if (mlistener != null ) mlistener.onEnd();
            return;
        }

        if (mBleEquip.batteryState == 4) {
            if (mlistener != null)
                mlistener.onError("device_unline", "蓝牙设备电量低!");
            if (mlistener != null ) mlistener.onEnd();
            return;
        }

        // A fresh buffer for each date, captured by the listener, so values from one date never
        // mix with another's.
        final List<String> mDisList = new ArrayList<>();
        String command = Command21.getRecordByDate(date);
        // Sent through the record path; the listener clears the record mode with
        // setCommandRecord(false) once the data is complete.
        mBleEquip.sendCommandRecord(command, new OnCommandReceiveListener() {

            @Override
            public void OnCommandReceive(String communicationId, String hexstr) {
                if (!mBleEquip.communicationId.equalsIgnoreCase(communicationId))
                    return;
                // The first two hex characters are the key and the next two are the section
                // number, read directly without CommandResp.
                if (TextUtils.isEmpty(hexstr)) return;
                String key_case = hexstr.substring(0, 2);
                if (!key_case.equalsIgnoreCase(CommandKey.KEY_COMMAND_15))
                    return;
                String content = hexstr.substring(2);
                String con_01 = content.substring(0, 2);
                int sectionNum = Integer.parseInt(con_01, 16);
                //数据处理
                List<String> dataList = Command21.parseDistanceList(hexstr);
                if (dataList != null) {
                    mDisList.addAll(dataList);
                }
                // The upload starts only when exactly 26 values have been collected and the reply
                // carries section 3; any other count leaves this date in the queue.
                if (mDisList.size() == 26) {//每天数据满了的时候
                    if (sectionNum == 3) {//表示数据已发完
                        mBleEquip.setCommandRecord(false);

                        //告知服务器数据接收了
                        user_intoDistanceInfo(date, mDisList);

                    }
                }

            }
        });
    }

    /**
     * 第四步  遍历服务器获取的数据日期, 全部同步完后发送同步完成事件
     */
    public void beginSycnData() {
        // With dates pending, it marks the run as having synced, sends the in-progress event and
        // requests the head date without removing it.
        if (mDateListFromService != null && mDateListFromService.size() != 0) {
            hasSycnData = true;
            DispatchEventBusUtils.sendNaviParentDatasHasSycn();
            step2(mDateListFromService.get(0));
            return;
        }

        // Resetting the flag keeps the completion event from firing twice. With every date done
        // the transaction ends.
        if (hasSycnData) {
            hasSycnData = false;
            DispatchEventBusUtils.sendSycnDistanceDataService(mCommId);
        }
        // Reached only when the queue is empty, whether or not any date was synced.
        respSuccess();
    }

    /**
     * 第五步  通知服务器数据已经保存
     */
    public void user_intoDistanceInfo(final String date, List<String> mDisList) {
        // The collected values are serialized together with the date and the communication id.
        String jsonArrayList = Command21.getJsonArrayList(date, mCommId, mDisList);
        String maxDis = "";
        String countNum = "";
        int size = mDisList.size();

        // Indices 24 and 25 are hex strings turned into decimal text, e.g. "1A" becomes "26"; with
        // fewer than 26 values both fields are sent empty.
        if (size >= 26) {
            maxDis += Integer.parseInt(mDisList.get(24), 16);
            countNum += Integer.parseInt(mDisList.get(25), 16);
        }

        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "distanceInfo", jsonArrayList,
                "maxDistance", maxDis,
                "overTimes", countNum
        );
        ServiceUtil.createService(APIService.class)
                .user_intoDistanceInfo(params)
                .enqueue(new Callback<ApiResponseBody>() {//移除成功后,开始循环读取了

                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        if (!response.isSuccessful()) {
                            LogUtil.LogE(response.message());
                            return;
                        }

                        // If the queue is already empty, the chain stops here without calling
                        // beginSycnData again.
                        if (mDateListFromService == null || mDateListFromService.size() == 0)
                            return;

                        // Removes the uploaded date by value, not by index, so the next head is
                        // the following pending date.
                        mDateListFromService.remove(date);

                        // Schedules the next date 300 ms later; new Handler() posts to the looper
                        // of the thread running this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                beginSycnData();
                            }
                        }, 300);

                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody> call,
                                          Throwable t) {
                        LogUtil.LogE(t.toString());
                    }

                });

    }


    @Override
    public void initStep() {

    }

    @Override
    public void close() {

    }


    /**
     * Reports result code 1 with no data, then onEnd; beginSycnData calls it once the queue is
     * empty.
     */
    public void respSuccess() {
        if (mlistener != null) mlistener.onResponse(1, null);
        if (mlistener != null ) mlistener.onEnd();
    }

}
