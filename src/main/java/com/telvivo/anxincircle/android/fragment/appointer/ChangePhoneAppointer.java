/*
 * Drives the change-phone screen in two steps. sendVerification asks the server to send a code to
 * the new number, and requestChange submits that code with the account password to switch numbers.
 * Both attach the session token and report to the fragment. Only a successful first request calls
 * showVerification.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.ChangePhoneFragment;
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

public class ChangePhoneAppointer extends BaseAppointer<ChangePhoneFragment> {
    public ChangePhoneAppointer(ChangePhoneFragment view) {
        super(view);
    }

    public void sendVerification(String phone) {
        view.showProgress();
        // methodName and type travel as ordinary form parameters alongside the number; type is
        // fixed at "3" for this flow.
        Map<String, String> map = Datas.paramsOf("methodName", "app_sendMobile",
                "token", AccountUtil.getInstance().getToken(), "phone", phone, "type", "3");
        ServiceUtil.createService(APIService.class).app_sendMobile(map).enqueue(new Callback<ApiResponseBody>() {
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

    public void requestChange(final String phone, String verification, final String password) {
        view.showProgress();
        // Only the md5 digest from MsgDigests leaves the device; the plain password stays in the
        // final parameter for the success callback.
        Map<String, String> map = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "verificationCode", verification, "phone", phone, "password", MsgDigests.md5(password));
        ServiceUtil.createService(APIService.class).user_modifyPhone(map).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                // On success the server's own message is toasted first, then the fragment receives
                // the new phone and the unhashed password.
                view.showToast(response.body().getMessage());
                view.changePhoneSuccess(phone, password);
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }
}
