/*
 * Runs the registration screen in two steps: sendVerification asks the server to text a code to
 * the phone, then requestRegister submits the phone, code and hashed password and returns the new
 * account's token to the LoginRegisterFragment. user_hasPerfect then fetches a HasPerfectBean for
 * the token held by AccountUtil. Every method follows the same pattern: show progress, enqueue a
 * call on a newly created APIService, and dismiss progress in both callbacks before reporting to
 * the view. Non-2xx responses and transport failures end with a toast and no further view call.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.LoginRegisterFragment;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.model.LoginTokenBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.MsgDigests;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRegisterAppointer extends BaseAppointer<LoginRegisterFragment> {

    public LoginRegisterAppointer(LoginRegisterFragment view) {
        super(view);
    }

    public void sendVerification(String registerAccount) {
        view.showProgress();
        final Map<String, String> prm = Datas.paramsOf(
                "methodName", "app_sendMobile",
                "phone", registerAccount,
                "type", "1"
        );
        ServiceUtil.createService(APIService.class).app_sendMobile(prm).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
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

    public void requestRegister(String registerAccount, String verification, String registerPwd) {
        view.showProgress();
        final Map<String, String> prm = Datas.paramsOf(
                "verificationCode", verification,
                "phone", registerAccount,
                "password", MsgDigests.md5(registerPwd)
        );
        ServiceUtil.createService(APIService.class).
                app_register(prm).
                enqueue(new Callback<ApiResponseBody<LoginTokenBean>>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody<LoginTokenBean>> call, Response<ApiResponseBody<LoginTokenBean>> response) {
                        view.dismissProgress();
                        // A status below 200, or at 300 and above, lands here; the reason phrase
                        // is shown as a toast and registration is not reported as done.
                        if (!response.isSuccessful()) {
                            view.showToast(response.message());
                            return;
                        }
                        view.showToast(response.body().getMessage());
                        LoginTokenBean result = response.body().getResult();
                        // The view receives the plain password along with the phone and the token
                        // from the response, which is read directly from the bean's token field.
                        view.registerPhoneSuccess(registerAccount,registerPwd, result.token);
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody<LoginTokenBean>> call, Throwable t) {
                        // Failure also clears progress first, so a lost connection never leaves
                        // the indicator showing.
                        view.dismissProgress();
                        view.showToast(t.getMessage());
                    }

                });
    }


    public void user_hasPerfect(String token) {
        view.showProgress();
        final Map<String, String> prm = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken()
        );
        ServiceUtil.createService(APIService.class).user_hasPerfect(prm).enqueue(new Callback<ApiResponseBody<HasPerfectBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<HasPerfectBean>> call, Response<ApiResponseBody<HasPerfectBean>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                HasPerfectBean result = response.body().getResult();
                view.respPerfect(result);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<HasPerfectBean>> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }
}
