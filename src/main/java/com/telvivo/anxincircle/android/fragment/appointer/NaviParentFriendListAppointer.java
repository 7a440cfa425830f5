/*
 * Loads one page of the user's family accounts and hands it to the friend-list fragment held as
 * view. The request carries the login token together with the page number and size, and runs
 * asynchronously through Retrofit. Every path ends in a setListData call, and both error paths
 * pass null, so the fragment must treat null as "no data".
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.NaviParentFriendListFragment;
import com.telvivo.anxincircle.android.model.FriendListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NaviParentFriendListAppointer extends BaseAppointer<NaviParentFriendListFragment> {
    public NaviParentFriendListAppointer(NaviParentFriendListFragment view) {
        super(view);
    }

    //APP-查询亲情账号信息
    public void user_findFriendList(int pageNum,int pageSize) {
        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "pageNum",""+pageNum,"pageSize",""+pageSize);

        ServiceUtil.createService(APIService.class).user_findFriendList(params).enqueue(new Callback<ApiResponseBody<FriendListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<FriendListBean>> call, Response<ApiResponseBody<FriendListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()){
                    view.showToast(response.message());
                    // After the toast, null is passed to setListData, so the fragment still gets a
                    // list callback after an HTTP error.
                    view.setListData(null);
                    return;
                }

                view.setListData(response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<FriendListBean>> call, Throwable t) {
                // Here setListData(null) runs before the indicators close, which is the reverse of
                // the order in onResponse.
                view.setListData(null);
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }

}
