/*
 * Uploads the stored push token, together with the account token and the device ID, to the server,
 * retrying every five seconds until one upload succeeds. Each start reads both tokens and replaces
 * the Timer, whose SendDevTokenTask calls sedDevToken. A successful HTTP response stores an update
 * flag and stops the service, and any later tick that sees the flag cancels the timer as well.
 */
package com.telvivo.anxincircle.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushTokenService extends Service {

    private Timer timer;

    /**
     * Empty until onStartCommand loads it; sedDevToken skips the upload while it is null or empty.
     */
    private String umengToken = "";
    private int mPushType = 1;



    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        umengToken = AccountUtil.getInstance().getPushToken();
        mPushType = AccountUtil.getInstance().getPushTokenType();

        // A start while an earlier one still polls replaces its timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        SendDevTokenTask sendDevTokenTask = new SendDevTokenTask();
        // First attempt after one second, then one every five seconds.
        timer.schedule(sendDevTokenTask, 1000, 5000);
        return super.onStartCommand(intent, flags, startId);
    }

    //提交数据
    private void sedDevToken(){
        String token = AccountUtil.getInstance().getToken();
        // If either token is missing, nothing is sent and the next tick tries again.
        if (TextUtils.isEmpty(umengToken) || TextUtils.isEmpty(token)) {
            return;
        }


        Map<String, String> map = Datas.paramsOf(
                "token", token,
                "dev_type", "2",
                "dev_id", DeviceUtil.getDeviceID(this),
                "dev_token", umengToken
        );

        Call<ApiResponseBody> call = ServiceUtil.createService(APIService.class).user_upUmeng(map);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                // Only the HTTP status is checked; the body is not examined.
                if(!response.isSuccessful()){
                    return;
                }

                // onDestroy, which stopSelf brings, cancels the timer; the flag also makes the next
                // tick cancel it.
                AccountUtil.getInstance().setPushTokenHasUpdate(true);
                PushTokenService.this.stopSelf();
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {

            }


        });
    }


    @Override
    public void onDestroy() {
        // Cancels polling so that no tick runs after the service is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 定义一个内部类MyBinder类
     */
    class MyBinder extends Binder implements DevTokenListener {
        @Override
        public void onDevTokenSendSuccess() {
        }
    }

    /**
     * 写一个内部类DevTokenListener接口，记录token提交成功
     */
    interface DevTokenListener {
        void onDevTokenSendSuccess();
    }

    /**
     * 轮询任务
     *
     */
    public class SendDevTokenTask extends TimerTask {

        @Override
        public void run() {

            // The stored flag ends polling even when an earlier service instance set it, so a
            // start after success stops at its first tick.
            if(AccountUtil.getInstance().isPushTokenUpdate()){ //token已提交，结束轮询

                timer.cancel();
                PushTokenService.this.stopSelf();
                this.cancel();

            }else{

                if(umengToken == null){
                    // Re-read only when the field is null; while it is empty, sedDevToken does not
                    // post.
                    umengToken = AccountUtil.getInstance().getPushToken();
                }

                sedDevToken();
            }

        }
    }
}
