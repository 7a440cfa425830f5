/*
 * Handles logout, reads the user's settings and switches message push on or off for the system
 * settings screen. Each method posts the account token, shows progress and dismisses it in
 * whichever Retrofit callback runs. logout broadcasts the logout event on a 2xx reply and on a
 * network failure, but not on a non-2xx reply, which only shows a toast. user_getInfo hands the
 * returned InfoBean to the view, and user_editData reports success through pushEditSuccess.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.SystemSettingFragment;
import com.telvivo.anxincircle.android.model.InfoBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemSettingAppointer extends BaseAppointer<SystemSettingFragment> {

    public SystemSettingAppointer(SystemSettingFragment fragment) {
        super(fragment);
    }

    /**
     * 用户退出
     */
    public void logout() {
        view.showProgress();
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken()
        );
        ServiceUtil.createService(APIService.class).user_logout(mapParams).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                // The local logout is driven by the event bus message; this class itself clears no
                // account state.
                DispatchEventBusUtils.sendMsgLoginout();
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
                // A network failure still sends the logout event after the toast, so losing the
                // connection does not stop the user from leaving the account locally.
                DispatchEventBusUtils.sendMsgLoginout();
            }
        });
    }

    /**
     * 用户信息配置查询
     */
    public void user_getInfo() {
        view.showProgress();
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken()
        );
        ServiceUtil.createService(APIService.class).user_getInfo(mapParams).enqueue(new Callback<ApiResponseBody<InfoBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<InfoBean>> call, Response<ApiResponseBody<InfoBean>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                InfoBean infoBean = response.body().getResult();
                // The bean from a 2xx reply goes to the view unchanged; no field is checked or
                // defaulted here.
                view.setUserInfo(infoBean);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<InfoBean>> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 消息推送开关编辑
     *
     * @param isOpen
     */
    public void user_editData(boolean isOpen) {
        view.showProgress();
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "is_push", isOpen ? "1" : "2"
        );
        ServiceUtil.createService(APIService.class).user_editData(mapParams).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                // The view hears only of success; on either failure path nothing here resets the
                // switch state the caller passed in.
                view.pushEditSuccess();
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }
}
