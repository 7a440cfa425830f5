/*
 * Connects the teacher profile screen to the server: it loads the signed-in user's profile into
 * the fragment and sends edits back as a multipart request. Both methods show the fragment's
 * progress indicator before enqueueing, and each callback dismisses it first, whether the outcome
 * is success, an HTTP error or a network failure. Errors reach the user as a toast. Both requests
 * carry the token from AccountUtil, so they expect an account to be signed in. A successful edit
 * sends a refresh event and then closes the hosting activity.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.TeacherInforInputFragment;
import com.telvivo.anxincircle.android.model.UserInfoBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.OkHttps;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherInforInputAppointer extends BaseAppointer<TeacherInforInputFragment> {
    public TeacherInforInputAppointer(TeacherInforInputFragment view) {
        super(view);
    }

    /**
     * 获取个人信息
     */
    public void user_getUserInfo() {
        // The request runs asynchronously through enqueue, so this progress indicator is cleared
        // only inside the callbacks below.
        view.showProgress();
        final Map<String, String> postParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken()
        );
        ServiceUtil.createService(APIService.class).user_getUserInfo(postParams).enqueue(new Callback<ApiResponseBody<UserInfoBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<UserInfoBean>> call, Response<ApiResponseBody<UserInfoBean>> response) {
                view.dismissProgress();
                // A non-2xx status shows the HTTP reason phrase and leaves the fragment's fields
                // unchanged.
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                ApiResponseBody<UserInfoBean> body = response.body();
                // Only the result payload reaches the fragment; the other parts of the response
                // body are not read here.
                view.setUserInfo(body.getResult());
            }
            @Override
            public void onFailure(Call<ApiResponseBody<UserInfoBean>> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 编辑个人信息
     */
    public void user_editUserInfo(UserInfoBean teacherUserInfor) {
        view.showProgress();
        List<MultipartBody.Part> fileParts = new ArrayList<>();
        // A null or empty headimg adds no file part, so the server then receives only the text
        // fields.
        if (!TextUtils.isEmpty(teacherUserInfor.headimg)) {
            fileParts.add(OkHttps.prepareFilePart("headimg", teacherUserInfor.headimg));
        }
        Map partmap = new HashMap<>();
        partmap.put("token", OkHttps.createPartFromString(AccountUtil.getInstance().getToken()));
        // Appending "" turns a null field into the text "null" instead of failing, so these three
        // parts are sent in every edit request.
        partmap.put("realname", OkHttps.createPartFromString(teacherUserInfor.realname + ""));
        partmap.put("tel", OkHttps.createPartFromString(teacherUserInfor.tel + ""));
        partmap.put("kindergarten", OkHttps.createPartFromString(teacherUserInfor.kindergarten + ""));

        ServiceUtil.createService(APIService.class).user_editUserInfo(fileParts, partmap).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                ApiResponseBody body = response.body();
                // On success the order is: show the server message, send the refresh event, then
                // finish the hosting activity. getActivity() is dereferenced here, so the fragment
                // must still be attached when the reply arrives.
                view.showToast(body.getMessage());
                DispatchEventBusUtils.sendMsg_refresh_NaviSettingHome_info();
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
