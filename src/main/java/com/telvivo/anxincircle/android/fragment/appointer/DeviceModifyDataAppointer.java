/*
 * Backs the device edit screen. checkNetCan probes the server, and user_editOwerEqu uploads the
 * nickname, an optional head image and, for type 2, criticalTel as one multipart request. On a
 * successful save it shows a toast, posts a refresh of the device binding list on the event bus
 * and closes the hosting activity. On failure the screen stays open and shows the error as a
 * toast.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.DeviceModifyDataFragment;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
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

public class DeviceModifyDataAppointer extends BaseAppointer<DeviceModifyDataFragment> {

    public DeviceModifyDataAppointer(DeviceModifyDataFragment view) {
        super(view);
    }

    /**
     * Same probe as in DeviceInformationAppointer: any 2xx reply reports true without reading
     * HasPerfectBean, and failures show a toast without calling the listener.
     */
    public void checkNetCan(final OnCheckNetListener listener) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken());
        ServiceUtil.createService(APIService.class).user_hasPerfect(params).enqueue(new Callback<ApiResponseBody<HasPerfectBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<HasPerfectBean>> call, Response<ApiResponseBody<HasPerfectBean>> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                if (listener != null)
                    listener.OnCheck(true);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<HasPerfectBean>> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * The image goes into its own part list under "equHead" only when filePath is non-empty, so an
     * empty or null path sends no file part at all. The text fields become request-body parts
     * through createPartFromString.
     */
    public void user_editOwerEqu(int type, String userEquId, String filePath, String nickname, String criticalTel) {
        view.showProgress();
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(filePath)) {
            MultipartBody.Part icon = OkHttps.prepareFilePart("equHead", filePath);
            parts.add(icon);
        }
        Map maps = new HashMap<>();
        maps.put("token", OkHttps.createPartFromString(AccountUtil.getInstance().getToken()));
        maps.put("userEquId", OkHttps.createPartFromString("" + userEquId));
        maps.put("nickname", OkHttps.createPartFromString("" + nickname));
        maps.put("type", OkHttps.createPartFromString("" + type));
        // For any type other than 2, the criticalTel key is left out of the map entirely rather
        // than sent empty.
        if (type == 2)
            maps.put("criticalTel", OkHttps.createPartFromString("" + criticalTel));
        ServiceUtil.createService(APIService.class).user_editOwerEqu(parts, maps).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.showToast("修改成功");
                // The refresh is posted before the activity is finished, so the list screen is
                // told of the change even though this screen then closes.
                DispatchEventBusUtils.sendMsg_refresh_deviceBindingList();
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
