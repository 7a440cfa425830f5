/*
 * Loads and saves the current user's profile for the info-input fragment. user_getUserInfo posts
 * the account token and hands the returned UserInfoBean to the view. user_editUserInfo sends the
 * real name and an optional head image as a multipart request, then broadcasts a refresh event and
 * closes the activity. Both methods show progress first and dismiss it in whichever callback runs,
 * reporting HTTP or network errors as toasts.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.ParentInforInputFragment;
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
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentInforInputAppointer extends BaseAppointer<ParentInforInputFragment> {

    public ParentInforInputAppointer(ParentInforInputFragment fragment) {
        super(fragment);
    }

    /**
     * 用户信息查询
     */
    public void user_getUserInfo() {
        view.showProgress();
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken()
        );
        ServiceUtil.createService(APIService.class).user_getUserInfo(mapParams).enqueue(new Callback<ApiResponseBody<UserInfoBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<UserInfoBean>> call, Response<ApiResponseBody<UserInfoBean>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                // The result goes straight to the view; setUserInfo decides what an empty or
                // partial bean shows.
                view.setUserInfo(response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<UserInfoBean>> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 用户信息编辑
     *
     * @param userInfoBean
     */
    public void user_editUserInfo(UserInfoBean userInfoBean) {
        view.showProgress();
        List<MultipartBody.Part> files = new ArrayList<>();
        // The image part is added only when headimg is non-empty, so an edit without a picture
        // sends an empty part list and only the text fields.
        if (!TextUtils.isEmpty(userInfoBean.headimg)) {
            files.add(OkHttps.prepareFilePart("headimg", userInfoBean.headimg));
        }
        Map<String, RequestBody> mapParams = new HashMap<>();
        mapParams.put("token", OkHttps.createPartFromString(AccountUtil.getInstance().getToken()));
        // Multipart text fields must be RequestBody parts, so each value is wrapped first;
        // concatenating with "" means a null realname is sent as the text "null".
        mapParams.put("realname", OkHttps.createPartFromString(userInfoBean.realname + ""));
        ServiceUtil.createService(APIService.class).user_editUserInfo(files, mapParams).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.showToast(response.body().getMessage());
                // The refresh event goes out before the activity finishes, so the settings home
                // screen can reload the edited name and picture.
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
