/*
 * Loads one page of the devices owned by the current user for the BLE scan screen.
 * user_findOwerEquList sends the token with the page number and size. In both outcomes it hides
 * the progress and loading indicators and calls respList, passing null on any HTTP or network
 * failure.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.ScanMineBleDeviceFragment;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanMineBleDeviceAppointer extends BaseAppointer<ScanMineBleDeviceFragment> {


    public ScanMineBleDeviceAppointer(ScanMineBleDeviceFragment fragment) {
        super(fragment);
    }

    /**
     * This method does not call showProgress itself, yet both callbacks dismiss progress and hide
     * the loading view. Paging values are converted with + "", so pageNumber 1 and pageSize 20
     * send "1" and "20".
     */
    public void user_findOwerEquList(int pageNumber,int pageSize) {
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "pageNum",pageNumber+"",
                "pageSize",pageSize+""
        );
        ServiceUtil.createService(APIService.class).user_findOwerEquList(mapParams).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    // null tells the view that the page failed, as distinct from a result object
                    // that simply has no items.
                    view.respList(null);
                    return;
                }
                OwerEquListBean result = response.body().getResult();
                view.respList(result);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable t) {
                // A network failure also yields null, so the view sees the same value for both
                // kinds of failure.
                view.respList(null);
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }
}
