/*
 * Sends the user's answer to a friend request to the server and closes the screen once the server
 * accepts it. The single method shows progress, posts the token, the request id and the status,
 * and dismisses progress in both callbacks before any toast, so the indicator ends with the call.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.ParentEntrustRequestFriendManagerFragment;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentEntrustRequestFriendManagerAppointer extends BaseAppointer<ParentEntrustRequestFriendManagerFragment> {

    public ParentEntrustRequestFriendManagerAppointer(ParentEntrustRequestFriendManagerFragment fragment) {
        super(fragment);
    }

    /**
     * 好友申请回复
     *
     * @param userApplyId
     * @param staute
     */
    public void user_replyFriendApply(String userApplyId, int staute) {
        view.showProgress();
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userApplyId", userApplyId,
                "staute", staute + ""
        );
        ServiceUtil.createService(APIService.class).user_replyFriendApply(mapParams).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                // A 2xx reply shows the server's message and finishes the host activity; a non-2xx
                // reply or a network failure leaves the screen open, so the user can answer again.
                view.showToast(response.body().getMessage());
                view.getActivity().finish();
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }
}
