/*
 * Drives the forgot-password screen in two steps: send a code to the phone number, then submit
 * that code with a new password, reporting each step to the LoginForgetPwdFragment it was built
 * with. Each method shows progress, builds a string parameter map from alternating key and value
 * arguments, enqueues a call on a newly created APIService, and clears progress in whichever
 * callback runs. The view must call sendVerification first, because requestForgetPwd needs the
 * code the user received.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.LoginForgetPwdFragment;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.MsgDigests;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginForgetPwdAppointer extends BaseAppointer<LoginForgetPwdFragment> {

    public LoginForgetPwdAppointer(LoginForgetPwdFragment view) {
        super(view);
    }

    public void sendVerification(String registerAccount) {
        view.showProgress();
        // The "type" value "2" differs from the "1" that the registration screen sends to the same
        // app_sendMobile endpoint; it is passed as a string because the map holds only strings.
        final Map<String, String> prm = Datas.paramsOf(
                "methodName", "app_sendMobile",
                "phone", registerAccount,
                "type", "2"
        );
        ServiceUtil.createService(APIService.class).app_sendMobile(prm).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                // isSuccessful covers only HTTP 2xx statuses; for any other status the toast shows
                // the HTTP reason phrase and the code entry step is not opened.
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.showVerification();
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    public void requestForgetPwd(String registerAccount, String verification, String registerPwd) {
        view.showProgress();
        final Map<String, String> prm = Datas.paramsOf(
                "verificationCode", verification,
                "phone", registerAccount,
                "password", MsgDigests.md5(registerPwd)
        );
        ServiceUtil.createService(APIService.class).app_findPassword(prm).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.showToast(response.body().getMessage());
                // The plain password, not the digest, goes back to the view together with the
                // account.
                view.updatePwdSuccess(registerAccount,registerPwd);
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }
}
