/*
 * Submits device details for the addition screen. updatePerfectData uploads the owner's profile
 * with the master device, and insertChildEqu uploads a secondary device. Both build multipart
 * requests from a PerfectDataBean and attach the session token. Each ends with progress dismissed
 * and then either submitSuccess or a toast.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.DeviceAdditionDataFragment;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.OkHttps;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceAdditionDataAppointer extends BaseAppointer<DeviceAdditionDataFragment> {
    public DeviceAdditionDataAppointer(DeviceAdditionDataFragment view) {
        super(view);
    }

    //完善数据  主机数据完善
    public void updatePerfectData(PerfectDataBean data) {
        // Builds the same parts as the master upload on the BLE add screen: headimg and equHead
        // files, then token, type, name and phone, then a type-dependent set, then the device
        // fields.
        view.showProgress();
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(OkHttps.prepareFilePart("headimg", data.headimg));
        parts.add(OkHttps.prepareFilePart("equHead", data.equHead));
        Map map = new HashMap<>();
        map.put("token", OkHttps.createPartFromString(AccountUtil.getInstance().getToken()));
        // Concatenating with "" turns numbers into text and sends a null field as the literal
        // "null".
        map.put("type", OkHttps.createPartFromString(data.type + ""));
        map.put("realname", OkHttps.createPartFromString(data.realname + ""));
        map.put("tel", OkHttps.createPartFromString(data.tel + ""));
        // type 2 adds identityId, sex, birthday and address; any other type, such as 0 or 1, adds
        // kindergarten instead.
        if (data.type == 2) {
            map.put("identityId", OkHttps.createPartFromString(data.identityId + ""));
            map.put("sex", OkHttps.createPartFromString(data.sex + ""));
            map.put("birthday", OkHttps.createPartFromString(data.birthday + ""));
            map.put("address", OkHttps.createPartFromString(data.address + ""));
        } else {
            map.put("kindergarten", OkHttps.createPartFromString(data.kindergarten + ""));
        }
        map.put("communication", OkHttps.createPartFromString(data.communication + ""));
        map.put("hVersion", OkHttps.createPartFromString(data.hVersion + ""));
        map.put("fVersion", OkHttps.createPartFromString(data.fVersion + ""));
        map.put("identifier", OkHttps.createPartFromString(data.identifier + ""));
        map.put("nickname", OkHttps.createPartFromString(data.nickname + ""));
        map.put("vibrationMode", OkHttps.createPartFromString(data.vibrationMode + ""));
        ServiceUtil.createService(APIService.class).user_perfectData(parts, map)
                .enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        view.dismissProgress();
                        // Non-2xx status: the HTTP reason phrase is shown and submitSuccess is
                        // skipped.
                        if (!response.isSuccessful()) {
                            view.showToast(response.message());
                            return;
                        }
                        view.submitSuccess();
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                        view.dismissProgress();
                        view.showToast(t.getMessage());
                    }
                });
    }

    //完善数据  副设备数据完善
    public void insertChildEqu(PerfectDataBean data) {
        // Unlike the slave screen's insertChildEqu, this sends no parentId and no criticalTel;
        // only the equHead image and the device's own fields are uploaded.
        view.showProgress();
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(OkHttps.prepareFilePart("equHead", data.equHead));
        Map map = new HashMap<>();
        map.put("token", OkHttps.createPartFromString(AccountUtil.getInstance().getToken()));
        map.put("communication", OkHttps.createPartFromString(data.communication + ""));
        map.put("hVersion", OkHttps.createPartFromString(data.hVersion + ""));
        map.put("fVersion", OkHttps.createPartFromString(data.fVersion + ""));
        map.put("identifier", OkHttps.createPartFromString(data.identifier + ""));
        // safeDistance is the one field here that the master upload above does not send.
        map.put("safeDistance", OkHttps.createPartFromString(data.safeDistance + ""));
        map.put("nickname", OkHttps.createPartFromString(data.nickname + ""));
        map.put("vibrationMode", OkHttps.createPartFromString(data.vibrationMode + ""));
        ServiceUtil.createService(APIService.class).user_insertChildEqu(parts, map)
                .enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        view.dismissProgress();
                        if (!response.isSuccessful()) {
                            view.showToast(response.message());
                            return;
                        }
                        view.submitSuccess();
                    }

                    // Reached on an I/O failure or a body that cannot be converted; the exception
                    // message is toasted after progress is cleared.
                    @Override
                    public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                        view.dismissProgress();
                        view.showToast(t.getMessage());
                    }
                });
    }
}
