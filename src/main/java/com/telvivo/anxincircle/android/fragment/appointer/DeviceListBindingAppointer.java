/*
 * Feeds the device binding list screen from two HTTP calls. One is a paged query whose result goes
 * straight to setDataOwerEquList. The other checks whether a child device, identified by its
 * communication value, is already bound. Both show the fragment's progress before the call,
 * dismiss it in every callback, and treat any non-2xx status as a failure shown by toast.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.fragment.DeviceListBindingFragment;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.model.VerifyChildEquBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListBindingAppointer extends BaseAppointer<DeviceListBindingFragment> {

    public DeviceListBindingAppointer(DeviceListBindingFragment view) {
        super(view);
    }

    /**
     * pageNum and pageSize are sent unchanged as decimal text, so the caller controls paging. For
     * example, (2, 20) asks for "2" and "20". Both callbacks hide the loading view, so it never
     * stays up after the request ends.
     */
    public void user_findOwerEquList(int pageNum, int pageSize) {

        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "pageNum", "" + pageNum,
                "pageSize", "" + pageSize);
        ServiceUtil.createService(APIService.class).user_findOwerEquList(params).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }

                view.setDataOwerEquList(response.body().getResult());

            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable t) {
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }
    /**
     * Passes result.isBind to the listener only on a 2xx reply and only when a listener is given.
     * A non-2xx reply or a network failure shows a toast and leaves the listener uncalled, so a
     * caller waiting on it gets no answer.
     */
    public void user_verifyChildEqu(String communication, final OnCheckNetListener listener) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "communication", communication);
        ServiceUtil.createService(APIService.class).user_verifyChildEqu(params).enqueue(new Callback<ApiResponseBody<VerifyChildEquBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<VerifyChildEquBean>> call, Response<ApiResponseBody<VerifyChildEquBean>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                if (listener!=null){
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
