/*
 * Loads one page of the teacher home screen's list for the bound fragment, using the same list
 * endpoint and handling as NaviParentHomeAppointer's loader.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.NaviTeacherHomeFragment;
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

public class NaviTeacherHomeAppointer extends BaseAppointer<NaviTeacherHomeFragment> {


    public NaviTeacherHomeAppointer(NaviTeacherHomeFragment baseView) {
        super(baseView);
    }

    /**
     * 老师学生列表
     *
     * @param pageNum
     * @param pageSize
     */
    public void user_findOwerEquList(int pageNum, int pageSize) {
        // Progress is shown here, and both the success and failure paths dismiss it and hide the
        // loading view. Only a 2xx reply reaches setDataOwerEquList.
        view.showProgress();
        // pageNum and pageSize are sent as decimal strings, so page 1 of 20 sends "1" and "20".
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
                // The whole OwerEquListBean goes to the view rather than only its list, unlike
                // NaviParentHome2Appointer, which passes setListData(result.list).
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

}
