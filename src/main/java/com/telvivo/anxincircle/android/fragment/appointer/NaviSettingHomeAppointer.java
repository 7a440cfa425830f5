/*
 * Fetches the signed-in account's profile for the settings screen and passes it to the fragment
 * through setUserInfo.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.NaviSettingHomeFragment;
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

public class NaviSettingHomeAppointer extends BaseAppointer<NaviSettingHomeFragment> {

    public NaviSettingHomeAppointer(NaviSettingHomeFragment baseView) {
        super(baseView);
    }


    /**
     * Sends only the token. Progress is not shown here but is dismissed on every reply, so a
     * caller that wants an indicator must show it first. A 2xx reply's InfoBean goes to
     * setUserInfo, while an HTTP error or transport failure shows a toast and does not call
     * setUserInfo.
     */
    public void user_getInfo() {
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken()
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_getInfo(params).enqueue(new Callback<ApiResponseBody<InfoBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<InfoBean>> call, Response<ApiResponseBody<InfoBean>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                InfoBean result = response.body().getResult();
                view.setUserInfo(result);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<InfoBean>> call, Throwable throwable) {
                view.dismissProgress();
                view.showToast(throwable.getMessage());
            }
        });
    }
}
