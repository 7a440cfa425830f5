/*
 * Sends the user's feedback text with the login token to the server and closes the screen when the
 * reply has a 2xx status.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.FeedbackFragment;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackAppointer extends BaseAppointer<FeedbackFragment> {

    public FeedbackAppointer(FeedbackFragment view) {
        super(view);
    }

    /**
     * On success the activity is finished with no confirmation toast. On a non-2xx status or a
     * network failure, a toast shows the error and the screen stays open, so the user can send
     * again.
     */
    public void requestFeedback(String content) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "content", content);
        ServiceUtil.createService(APIService.class).user_feedback(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }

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
