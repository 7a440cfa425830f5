/*
 * Loads the parent home screen's list and the details of one entry for the bound fragment. Both
 * methods show progress, send the current token with their own parameters through a freshly
 * created APIService, and enqueue the call. Every outcome then dismisses the progress and the
 * loading view, and only a 2xx reply passes its result to setDataOwerEquList or setEquInfoData.
 * HTTP errors and transport failures both end in a toast.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.NaviParentHomeFragment;
import com.telvivo.anxincircle.android.model.OwerEquInfoBean;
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

public class NaviParentHomeAppointer extends BaseAppointer<NaviParentHomeFragment> {

    public NaviParentHomeAppointer(NaviParentHomeFragment baseView) {
        super(baseView);
    }

    /**
     * pageNum and pageSize go out as decimal strings, so page 2 of size 20 sends "2" and "20". The
     * whole OwerEquListBean, not just its list, reaches the view.
     */
    public void user_findOwerEquList(int pageNum, int pageSize) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "pageNum", pageNum + "",
                "pageSize", pageSize + ""
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_findOwerEquList(params).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                ApiResponseBody<OwerEquListBean> body = response.body();
                OwerEquListBean result = body.getResult();
                view.setDataOwerEquList(result);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable throwable) {
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(throwable.getMessage());
            }
        });
    }

    /**
     * userEquId is sent as given, and type is sent as its value in decimal.
     */
    public void user_getOwerEquInfo(String userEquId,int type) {
        // Progress is shown before the request, and each callback below clears it along with the
        // loading view, so neither stays up after any reply.
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token",AccountUtil.getInstance().getToken(),
                "userEquId",userEquId,
                "type",""+type
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_getOwerEquInfo(params).enqueue(new Callback<ApiResponseBody<OwerEquInfoBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquInfoBean>> call, Response<ApiResponseBody<OwerEquInfoBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                ApiResponseBody<OwerEquInfoBean> body = response.body();
                // The result goes to setEquInfoData as the server returned it, with no null check
                // here.
                view.setEquInfoData(body.getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquInfoBean>> call, Throwable throwable) {
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(throwable.getMessage());
            }
        });
    }
}
