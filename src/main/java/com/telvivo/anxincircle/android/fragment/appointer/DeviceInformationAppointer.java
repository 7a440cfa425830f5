/*
 * Runs the device information screen in two ways: Retrofit HTTP calls that read, edit or unbind a
 * bound device and report back to the fragment, and hex command frames sent over the event bus to
 * a master or slave device. Each HTTP method shows progress before enqueueing and dismisses it in
 * both callbacks, and judges success only by the HTTP status. Device replies come back through
 * masterReadResponse and slaveReadResponse, which on a zero result save the new setting to the
 * server through user_editOwerEqu. They read mOwerEquBean and selectedWhich from the fragment, so
 * those must be set before a command is sent.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.DeviceInformationFragment;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquInfoBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceInformationAppointer extends BaseAppointer<DeviceInformationFragment> {

    public DeviceInformationAppointer(DeviceInformationFragment view) {
        super(view);
    }

    /**
     * Calls user_hasPerfect only as a probe: the HasPerfectBean body is never read, and any 2xx
     * reply reports true. A non-2xx reply or a network failure shows a toast and never calls the
     * listener, so the listener only ever hears the positive case.
     */
    public void checkNetCan(final OnCheckNetListener listener) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken());
        ServiceUtil.createService(APIService.class).user_hasPerfect(params).enqueue(new Callback<ApiResponseBody<HasPerfectBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<HasPerfectBean>> call, Response<ApiResponseBody<HasPerfectBean>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                if (listener != null)
                    listener.OnCheck(true);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<HasPerfectBean>> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * Both callbacks also hide the fragment's loading view, so it goes away even when the request
     * fails; only a 2xx reply reaches setEquInfoData.
     */
    public void user_getOwerEquInfo(String userEquId, int type) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId", userEquId,
                "type", "" + type);
        ServiceUtil.createService(APIService.class).user_getOwerEquInfo(params).enqueue(new Callback<ApiResponseBody<OwerEquInfoBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquInfoBean>> call, Response<ApiResponseBody<OwerEquInfoBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.setEquInfoData(response.body().getResult());

            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquInfoBean>> call, Throwable t) {
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * Shared save call for device settings. masterReadResponse passes type 1 with only
     * vibrationMode or only safeDistance filled, and slaveReadResponse passes type 2. tel is
     * passed on only when type is 2; for any other type the tel entry gets null whatever the
     * caller gave. On success the server's own message becomes the toast.
     */
    public void user_editOwerEqu(String userEquId, String vibrationMode, String safeDistance, String tel, int type) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId", userEquId,
                "vibrationMode", vibrationMode,
                "safeDistance", safeDistance,
                "tel", type == 2 ? tel : null,
                "type", "" + type);
        ServiceUtil.createService(APIService.class).user_editOwerEqu(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.showToast(response.body().getMessage());

            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * Sends type "2" and changes the caller's bean only after a 2xx reply, so on failure
     * bean.safeDistance keeps its old value and respSafeDisance is not called. The bean is changed
     * in place, so the fragment sees the new distance through the same object it passed in.
     */
    public void setSafeDistance(final OwerEquBean bean, final int safeDistance) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId", bean.userEquId + "",
                "safeDistance", safeDistance + "",
                "type", "2");
        ServiceUtil.createService(APIService.class).user_editOwerEqu(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }

                bean.safeDistance = safeDistance;
                view.respSafeDisance(bean);
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    public void user_clearOwerEqu(String userEquId, String communication) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId", userEquId,
                "communication", communication);
        ServiceUtil.createService(APIService.class).user_clearOwerEqu(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }

                // clearOwerEquSuccess runs before the fixed confirmation toast, and only on a 2xx
                // reply.
                view.clearOwerEquSuccess();
                view.showToast("已成功解绑");

            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });

    }

    /**
     * 发送命令：设置主机报警方式
     *
     * @param which 报警方式
     */
    public void setMasterAlertType(int which) {
        // Without a master connection nothing is sent: a restart of the master device service is
        // requested and the user is asked to retry, so the command has to be issued again once
        // connected.
        if (!F.isConnectMasterDevice) {
            AppPageDispatch.beginResartMasterDeviceServer(view.getContext());
            view.showToast("主机未连接，请稍后重试！");
            return;
        }

        // The frame is hex text: "ee02", key "07", one byte for which, then "ff". If
        // getOneByteToHex(3) returns "03", the frame is "ee020703ff". masterReadResponse handles
        // replies keyed "07".
        String socketString = "ee02" + "07" + DeviceUtil.getOneByteToHex((short) which) + "ff";
        DispatchEventBusUtils.sendMsg_masterDeviceOrder(socketString);
    }

    /**
     * Reads only page 1 with 10 entries and turns the count into a yes/no. More than one device
     * gives false, while zero, one, a null result or a null list give true. For example, 2 devices
     * yields OnCheck(false) and 1 yields OnCheck(true). listener is used without a null check, so
     * it must be non-null. A network failure reports false, but a non-2xx reply reports nothing.
     */
    public void user_findOwerEquList(final OnCheckNetListener listener) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "pageNum", "1",
                "pageSize", "10");
        ServiceUtil.createService(APIService.class).user_findOwerEquList(params).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                OwerEquListBean result = response.body().getResult();
                if (result != null && result.list != null && result.list.size() > 1) {
                    listener.OnCheck(false);
                } else {
                    listener.OnCheck(true);
                }


            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable t) {
                view.dismissProgress();
                listener.OnCheck(false);
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 设置主机回应
     *
     * @param msg 主机回应的命令
     */
    public void masterReadResponse(String msg) {
        // An empty key or content ends handling silently, with no toast and no server call.
        String key = DeviceUtil.getOrderKey(msg);
        String content = DeviceUtil.getOrderContent(msg);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content))
            return;

        // The whole content is parsed as hex, so "00" gives 0 and the chosen which is saved with
        // type 1, and any other value shows the failure toast. Content that is not valid hex makes
        // parseInt throw NumberFormatException.
        if (key.equalsIgnoreCase("07")) {
            int resp = Integer.parseInt(content, 16);
            if (resp == 0) {
                if (view.mOwerEquBean != null) {
                    user_editOwerEqu(view.mOwerEquBean.userEquId + "", view.selectedWhich + "", null, null, 1);
                }
            } else {
                view.showToast("蓝牙报警设置失败!");
            }
        } else if (key.equalsIgnoreCase("01")) {
            // Only the last two hex digits count, so content must have at least two characters.
            // For example, "1200" gives "00", which is 0, and saves the bean's current
            // safeDistance with type 1.
            int resp = Integer.parseInt(content.substring(content.length() - 2), 16);
            if (resp == 0) {
                if (view.mOwerEquBean != null) {
                    user_editOwerEqu(view.mOwerEquBean.userEquId + "", null, view.mOwerEquBean.safeDistance + "", null, 1);
                }
            } else if (resp == 0x0e) {
                OwerEquBean bean = view.mOwerEquBean;
            }
        } else if (key.equalsIgnoreCase("0a")) {
            int resp = Integer.parseInt(content, 16);
            if (resp == 0 || resp == 1) {
                OwerEquBean bean = view.mOwerEquBean;
            }
        }

    }

    /**
     * 发送命令：设置子机报警方式
     */
    public void setSlaveAlertType(int which) {
        // Unlike setMasterAlertType, there is no connection check and the frame goes over the
        // slave channel. The progress shown here is dismissed by slaveReadResponse when a key "07"
        // reply arrives.
        view.showProgress();
        String socketString = "ee02" + "07" + DeviceUtil.getOneByteToHex((short) which) + "ff";
        DispatchEventBusUtils.sendMsg_slaveDeviceOrder(socketString);
    }

    /**
     * 发送命令：子机解绑
     */
    public void setSlaveUnbind(long communication) {
        view.showProgress();
        // Frame: "ee09", key "0a", the communication value as eight bytes of hex, then "ff". It
        // goes over the master channel, not the slave one.
        String socketString = "ee09" + "0a" + DeviceUtil.getEightByteToHex(communication) + "ff";
        DispatchEventBusUtils.sendMsg_masterDeviceOrder(socketString);
    }

    /**
     * 发送命令：设置子机安全距离
     */
    public void setSlaveDistance(long communication, short safeType) {
        view.showProgress();
        // Frame: "ee0b", key "01", communication as eight bytes, safeType as one byte, then
        // "00ff". It is also sent over the master channel, and masterReadResponse handles replies
        // keyed "01".
        String socketString = "ee0b" + "01" + DeviceUtil.getEightByteToHex(communication) + DeviceUtil.getOneByteToHex(safeType) + "00ff";
        DispatchEventBusUtils.sendMsg_masterDeviceOrder(socketString);
    }

    /**
     * 设置子机回应
     *
     * @param msg 子机回应的命令
     */
    public void slaveReadResponse(String msg) {
        String key = DeviceUtil.getOrderKey(msg);
        String content = DeviceUtil.getOrderContent(msg);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content))
            return;
        // Only key "07" is handled; all other slave replies are ignored. It ends the progress
        // that setSlaveAlertType showed.
        if (key.equalsIgnoreCase("07")) {
            view.dismissProgress();
            // As in masterReadResponse, the whole content is parsed as hex. 0 saves selectedWhich
            // with type 2, the type that makes user_editOwerEqu pass tel on, which is null here.
            int resp = Integer.parseInt(content, 16);
            if (resp == 0) {
                if (view.mOwerEquBean != null) {
                    user_editOwerEqu(view.mOwerEquBean.userEquId + "", view.selectedWhich + "", null, null, 2);
                }
            } else {
                view.showToast("蓝牙报警设置失败!");
            }

        }

    }

}
