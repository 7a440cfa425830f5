/*
 * Searches users by text and sends friend requests for the parent friend search screen.
 * user_searchUser fetches one page of matching users and, after hiding the progress and loading
 * indicators, hands the view the list, or null on an HTTP or network failure. user_applyFriend
 * posts a request for one user id and tells the view only on success. The two calls share nothing
 * but the account token and the view, so they can be made in any order.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.SearchParentFriendListFragment;
import com.telvivo.anxincircle.android.model.FriendListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchParentFriendListAppointer extends BaseAppointer<SearchParentFriendListFragment> {

    public SearchParentFriendListAppointer(SearchParentFriendListFragment fragment) {
        super(fragment);
    }

    /**
     * 用户搜索
     *
     * @param search
     */
    public void user_searchUser(String search, int pageNumber, int pageSize) {
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "search", search,
                "pageNum", "" + pageNumber,
                "pageSize", "" + pageSize
        );
        ServiceUtil.createService(APIService.class).user_searchUser(mapParams).enqueue(new Callback<ApiResponseBody<List<FriendListBean.FriendBean>>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<List<FriendListBean.FriendBean>>> call, Response<ApiResponseBody<List<FriendListBean.FriendBean>>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    // After the toast, the list is set to null, so a failed search still ends the
                    // view's waiting state with a value.
                    view.setListData(null);
                    return;
                }
                view.setListData(response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<FriendListBean.FriendBean>>> call, Throwable t) {
                // A network failure also passes null, so the view cannot tell it apart from a
                // non-2xx reply by the list alone.
                view.setListData(null);
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 用户好友申请
     */
    public void user_applyFriend(String otherUserId) {
        view.showProgress();
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "otherUserId", otherUserId
        );
        ServiceUtil.createService(APIService.class).user_applyFriend(mapParams).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                // Only a 2xx reply reaches the view's success handler; the server's message is not
                // shown on this path.
                view.applyFriendSuccess();
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

}
