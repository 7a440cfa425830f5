/*
 * Sets up push messaging through the Umeng PushAgent and turns incoming messages into app events.
 * A lazily created singleton picks a push type from the device manufacturer and SDK level when it
 * is built, and records that type in AccountUtil. initPush then stores the context and, on every
 * branch, registers with Umeng, saving the device token it receives. Arriving notifications post a
 * PushMessageBean and a new-message flag over DispatchEventBusUtils. Clicked ones post another
 * event, then user_getMsgInfo fetches the message detail, posts it and opens its page.
 * startUpdateServer separately launches the token upload unless AccountUtil marks it done.
 */
package com.telvivo.anxincircle.android.push;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.model.PushMessageBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DateUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushManager {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile PushManager instance;
    /**
     * Set only by initPush; initUmengPush and its handlers read it, so initPush must have run
     * before initUmengPush is called directly.
     */
    private Context mContext;
    /**
     * 默认友盟推送（1：友盟，2：华为）
     */
    private int mPushType = 1;

    private PushManager() {
        initPushType();
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building an instance.
                if (instance == null)
                    instance = new PushManager();
            }
        }
        return instance;
    }

    private void initPushType() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // Lowercasing makes the match case-insensitive, so a manufacturer reported in capitals
        // still matches. Type 2 is chosen only when the SDK is KITKAT (API 19) or newer; every
        // other device gets type 1.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("huawei")) {
            // 设备是 huawei 设备！
            // 华为手机支持的最低系统是 4.4
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mPushType = 2;
            } else {
                mPushType = 1;
            }
        } else {
            mPushType = 1;
        }
        // The type is written to AccountUtil only here, at construction; later changes to
        // mPushType in initHuawei and initUmengPush are not written back.
        AccountUtil.getInstance().setPushTokenType(mPushType);
    }

    public void startUpdateServer(Context context) {
        // While AccountUtil reports the token as updated, repeated calls start nothing.
        if (AccountUtil.getInstance().isPushTokenUpdate()) {
            return;
        }
        AppPageDispatch.beginPushDeviceTokenUpdateServer(context);
    }

    public void initPush(Context context) {
        mContext = context;
        // Each case ends in initUmengPush, which sets mPushType to 1. The field therefore reads 1
        // after this call whichever case ran; type 2 only changes which method is entered first.
        switch (mPushType) {
            case 2:
                initHuawei();
                break;
            case 1:
                initUmengPush();
                break;
            default:
                initHuawei();
                break;
        }
    }

    private void initHuawei() {
        mPushType = 2;
        // 华为设备同样使用友盟推送
        initUmengPush();
    }

    public void initUmengPush() {
        mPushType = 1;
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.setResourcePackageName(mContext.getPackageName());
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Empty tokens are dropped, so a previously saved token is never replaced by an
                // empty one.
                if (TextUtils.isEmpty(deviceToken)) {
                    return;
                }
                LogUtil.LogE("token", deviceToken);
                AccountUtil.getInstance().setPushToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Only the first failure string is logged; s1 is discarded.
                LogUtil.LogE(s);
            }
        });
        mPushAgent.onAppStart();

        // 通知消息到达时回调，此消息会优先于 UmengNotificationClickHandler 回调
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                LogUtil.LogE("UmengMessageHandler_dealWithCustomAction");
                super.dealWithCustomMessage(context, uMessage);
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {

                // Posts msgId, token and type from the payload (none when it carries no extras),
                // flags that new messages exist, and still builds the default notification.
                HashMap<String, String> extra = uMessage.extra != null
                        ? (HashMap<String, String>) uMessage.extra : new HashMap<String, String>();
                LogUtil.LogE("getNotification" + extra.toString());
                String msgId = extra.get("msgId");
                String token = extra.get("token");
                String type = extra.get("type");

                // The int type comes from DateUtil.parseInteger on the string extra. msgId and
                // token pass through as strings and are null when their key is absent, since
                // HashMap.get returns null for missing keys.
                DispatchEventBusUtils.sendMsg_uMengPush_MessageHandler(
                        new PushMessageBean(msgId, DateUtil.parseInteger(type).intValue(), token)
                );

                DispatchEventBusUtils.sendMsg_message_new_status(true);
                // Returning the parent's notification keeps the default display; the events above
                // are side effects only.
                return super.getNotification(context, uMessage);
            }
        });

        // 通知静默时长（秒）
        mPushAgent.setMuteDurationSeconds(5);

        // 自定义通知点击行为
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(final Context context, final UMessage uMessage) {
                //消息点击事件
                LogUtil.LogE("dealWithCustomAction:" + uMessage.custom);
                // Without extras nothing is posted or fetched, but the parent's default click
                // action at the end still runs.
                if (uMessage.extra != null) {
                    HashMap<String, String> extra = (HashMap<String, String>) uMessage.extra;
                    String msgId = extra.get("msgId");
                    String token = extra.get("token");
                    String type = extra.get("type");

                    DispatchEventBusUtils.sendMsg_uMengPush_NotificationClickHandler(
                            new PushMessageBean(msgId, DateUtil.parseInteger(type).intValue(), token)
                    );

                    // The detail fetch is asynchronous, so the click event above is always posted
                    // before any detail arrives.
                    user_getMsgInfo(context, msgId);
                }
                super.dealWithCustomAction(context, uMessage);
            }
        });
    }

    /**
     * Fetches one message's detail using the current account token and the given msgId. On an HTTP
     * success it posts the MsgInfoBean as an event, then opens its page with the same context.
     * Non-2xx replies and network failures end without any event or page.
     */
    public void user_getMsgInfo(final Context context, String msgId) {
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "msgId", msgId
        );
        ServiceUtil.createService(APIService.class)
                .user_getMsgInfo(params)
                .enqueue(new Callback<ApiResponseBody<MsgInfoBean>>() {
                    @Override
                    public void onResponse(
                            Call<ApiResponseBody<MsgInfoBean>> call,
                            Response<ApiResponseBody<MsgInfoBean>> response
                    ) {
                        // isSuccessful covers only HTTP codes 200 to 299; the ApiResponseBody key
                        // is not checked before the result is used.
                        if (!response.isSuccessful()) return;
                        MsgInfoBean infoBean = response.body().getResult();
                        DispatchEventBusUtils.sendMsg_uMengPush_MessageInfoDetail(infoBean);
                        // The detail event is posted before the page is opened, using the same
                        // MsgInfoBean for both.
                        AppPageDispatch.beginPushMessageClick(context, infoBean);
                    }

                    @Override
                    public void onFailure(
                            Call<ApiResponseBody<MsgInfoBean>> call,
                            Throwable t
                    ) {

                    }
                });
    }
}
