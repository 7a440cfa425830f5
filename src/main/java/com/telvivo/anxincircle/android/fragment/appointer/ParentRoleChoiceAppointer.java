/*
 * Fetches the list of identities a user can choose from and passes it to the role choice fragment.
 * Unlike the other requests in this package, it sends no account token, only a method name.
 * Progress is shown for the duration of the single asynchronous call and dismissed in either
 * callback, with HTTP or network errors shown as toasts.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.ParentRoleChoiceFragment;
import com.telvivo.anxincircle.android.model.IdentityListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentRoleChoiceAppointer extends BaseAppointer<ParentRoleChoiceFragment> {


    public ParentRoleChoiceAppointer(ParentRoleChoiceFragment fragment) {
        super(fragment);
    }

    /**
     * 获取身份列表
     */
    public void requestIdentityList() {
        view.showProgress();
        // The parameter value matches the name of the Retrofit interface method called below; no
        // other field is sent.
        Map<String, String> mapParams = Datas.paramsOf(
                "methodName", "app_findIdentityList"
        );
        ServiceUtil.createService(APIService.class).app_findIdentityList(mapParams).enqueue(new Callback<ApiResponseBody<List<IdentityListBean>>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<List<IdentityListBean>>> call, Response<ApiResponseBody<List<IdentityListBean>>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }

                // The result list of a 2xx reply goes to the view exactly as returned; nothing
                // here filters, sorts or checks it for empty.
                List<IdentityListBean> identityList = response.body().getResult();
                view.setIdentityList(identityList);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<IdentityListBean>>> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }
}
