/*
 * Loads one page of child equipment for the account whose token AccountUtil holds and passes it to
 * NaviParentChildEquListFragment. Like the message list, it shows no progress itself, but it
 * dismisses progress, hides the loading state and always ends with setListData, passing null on
 * any failure.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.NaviParentChildEquListFragment;
import com.telvivo.anxincircle.android.model.ChildEquListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NaviParentChildEquListAppointer extends BaseAppointer<NaviParentChildEquListFragment> {

    public NaviParentChildEquListAppointer(NaviParentChildEquListFragment view) {
        super(view);
    }

    public void user_findChildEquList(int pageNum, int pageSize) {
        final Map<String, String> prm = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "pageNum", "" + pageNum,
                "pageSize", "" + pageSize
        );
        ServiceUtil.createService(APIService.class).user_findChildEquList(prm).enqueue(new Callback<ApiResponseBody<ChildEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<ChildEquListBean>> call, Response<ApiResponseBody<ChildEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    // Null marks a non-2xx reply; onFailure passes the same null for transport
                    // errors and then shows the throwable's message as a toast.
                    view.setListData(null);
                    return;
                }
                // On a 2xx reply, the result bean from the body goes to the view unchanged.
                ChildEquListBean result = response.body().getResult();
                view.setListData(result);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<ChildEquListBean>> call, Throwable t) {
                view.setListData(null);
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }
}
