/*
 * Lists the entries that user_findMotherEquList returns for a given equId, and removes an entrust
 * by userEquId, reporting both results to the bound fragment. The list request makes exactly one
 * setListData call per request: the result on success, null on an HTTP error or transport failure.
 * The removal passes the caller's position back through userClearEntrustSuccess, but only on a 2xx
 * reply.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.ParentEntrustMotherListFragment;
import com.telvivo.anxincircle.android.model.MotherEquListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentEntrustMotherListAppointer extends BaseAppointer<ParentEntrustMotherListFragment> {

    public ParentEntrustMotherListAppointer(ParentEntrustMotherListFragment baseView) {
        super(baseView);
    }

    /**
     * No progress is shown here, yet every reply dismisses it and hides the loading view. pageNum
     * and pageSize go out as decimal strings such as "1" and "10".
     */
    public void user_findMotherEquList(String equId, int pageNum, int pageSize) {
        Map<String, String> param = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "equId", equId,
                "pageNum", pageNum + "",
                "pageSize", pageSize + ""
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_findMotherEquList(param).enqueue(new Callback<ApiResponseBody<MotherEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<MotherEquListBean>> call, Response<ApiResponseBody<MotherEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    view.setListData(null);
                    return;
                }
                view.setListData(response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<MotherEquListBean>> call, Throwable throwable) {
                // Null is handed to the view before progress and loading are cleared, the reverse
                // of the HTTP error path above.
                view.setListData(null);
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(throwable.getMessage());
            }
        });
    }

    /**
     * position is not sent. It is captured final for the callback, so the view learns which index
     * to act on once the server accepts the removal.
     */
    public void user_clearEntrust(final int position, String userEquId) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId", userEquId
        );

        APIService service = ServiceUtil.createService(APIService.class);
        service.user_clearEntrust(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                // On an HTTP error only the status message is shown, and userClearEntrustSuccess
                // is not called.
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.userClearEntrustSuccess(position);
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable throwable) {
                view.dismissProgress();
                view.showToast(throwable.getMessage());
            }
        });
    }
}
