/*
 * Talks to the server for pairing a secondary device with a master device. The flow checks the
 * account, verifies the secondary's communication id, fetches the master to attach it to and
 * submits the secondary's details. Each method shows progress and enqueues one request carrying
 * the current account token. It then reports back either through the fragment or through a
 * listener the caller passes in. insertChildEqu needs the master's id from its caller, and
 * reqMasterFromService is the method that hands a master entry to a listener.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnNetResponseListener;
import com.telvivo.anxincircle.android.fragment.AddBleDeviceSlaveFragment;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.model.VerifyChildEquBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.OkHttps;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBleDeviceSlaveAppointer extends BaseAppointer<AddBleDeviceSlaveFragment> {
    public AddBleDeviceSlaveAppointer(AddBleDeviceSlaveFragment view) {
        super(view);
    }

    //完善数据  副设备数据完善
    public void insertChildEqu(String parentId, PerfectDataBean data) {
        // Uploads the secondary's picture as the equHead file part plus its settings as text
        // parts; the caller's parentId is sent unchanged, without the empty-string concatenation
        // used for the other fields.
        view.showProgress();
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(OkHttps.prepareFilePart("equHead", data.equHead));
        Map map = new HashMap<>();
        map.put("token", OkHttps.createPartFromString(AccountUtil.getInstance().getToken()));
        map.put("communication", OkHttps.createPartFromString(data.communication + ""));
        map.put("hVersion", OkHttps.createPartFromString(data.hVersion + ""));
        map.put("fVersion", OkHttps.createPartFromString(data.fVersion + ""));
        map.put("identifier", OkHttps.createPartFromString(data.identifier + ""));
        // safeDistance goes only with secondary devices; the master uploads in this document do
        // not send it.
        map.put("safeDistance", OkHttps.createPartFromString(data.safeDistance + ""));
        map.put("nickname", OkHttps.createPartFromString(data.nickname + ""));
        map.put("vibrationMode", OkHttps.createPartFromString(data.vibrationMode + ""));
        // The contact phone from data.tel is sent under the name criticalTel, not tel.
        map.put("criticalTel", OkHttps.createPartFromString(data.tel + ""));
        map.put("parentId", OkHttps.createPartFromString(parentId));
        ServiceUtil.createService(APIService.class).user_insertChildEqu(parts, map)
                .enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        view.dismissProgress();
                        if (!response.isSuccessful()) {
                            view.showToast(response.message());
                            return;
                        }
                        view.submitSuccess();
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                        view.dismissProgress();
                        view.showToast(t.getMessage());
                    }
                });
    }

    /**
     * Asks for the first page of up to 30 of the account's own devices and hands the first entry
     * to the listener as the master, with code 0 and an empty message.
     */
    public void reqMasterFromService(OnNetResponseListener listener) {
        view.showProgress();
        // Page number and size are fixed strings, so only the first 30 entries are ever looked at.
        Map<String, String> map = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "pageNum", "1", "pageSize", "30");
        ServiceUtil.createService(APIService.class).user_findOwerEquList(map)
                .enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                        // inVisibleLoading runs on every response, but dismissProgress runs only
                        // where no master is handed on (the bind that follows ends it).
                        view.inVisibleLoading();
                        if (!response.isSuccessful()) {
                            view.dismissProgress();
                            view.showToast(response.message());
                            return;
                        }

                        // The body is read only after the status check has passed.
                        OwerEquListBean bean = response.body().getResult();
                        // A null or empty list ends with a toast instead of a listener call.
                        if (bean.list != null && bean.list.size() > 0) {
                            listener.OnResp(0, "", bean.list.get(0));
                        } else {
                            view.dismissProgress();
                            view.showToast("获取主机设备失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable t) {
                        view.dismissProgress();
                        view.showToast(t.getMessage());
                    }
                });
    }

    //副设备連接网络     检测主机是否已完善信息
    public void checkNetCan(OnCheckNetListener listener) {
        // Calls OnCheck(true) on any successful HTTP response; the HasPerfectBean body is not
        // read, so its contents do not change what the listener gets. On an HTTP error or a
        // network failure the listener is not called at all, only a toast is shown.
        view.showProgress();
        Map<String, String> map = Datas.paramsOf("token", AccountUtil.getInstance().getToken());
        ServiceUtil.createService(APIService.class).user_hasPerfect(map)
                .enqueue(new Callback<ApiResponseBody<HasPerfectBean>>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody<HasPerfectBean>> call, Response<ApiResponseBody<HasPerfectBean>> response) {
                        view.dismissProgress();
                        if (!response.isSuccessful()) {
                            view.showToast(response.message());
                            return;
                        }
                        // A null listener is allowed; success then only dismisses progress.
                        if (listener != null) {
                            listener.OnCheck(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody<HasPerfectBean>> call, Throwable t) {
                        view.dismissProgress();
                        view.showToast(t.getMessage());
                    }
                });
    }

    /**
     * Asks whether the secondary with this communication id is already bound and passes the
     * server's isBind flag to the listener; on HTTP or network failure the listener is not called.
     */
    public void user_verifyChildEqu(String communication, OnCheckNetListener listener) {
        view.showProgress();
        Map<String, String> map = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "communication", communication);
        ServiceUtil.createService(APIService.class).user_verifyChildEqu(map)
                .enqueue(new Callback<ApiResponseBody<VerifyChildEquBean>>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody<VerifyChildEquBean>> call, Response<ApiResponseBody<VerifyChildEquBean>> response) {
                        view.dismissProgress();
                        if (!response.isSuccessful()) {
                            view.showToast(response.message());
                            return;
                        }
                        if (listener != null) {
                            // The body is touched only when a listener exists.
                            boolean isBind = response.body().getResult().isBind;
                            listener.OnCheck(isBind);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody<VerifyChildEquBean>> call, Throwable t) {
                        view.dismissProgress();
                        view.showToast(t.getMessage());
                    }
                });
    }
}
