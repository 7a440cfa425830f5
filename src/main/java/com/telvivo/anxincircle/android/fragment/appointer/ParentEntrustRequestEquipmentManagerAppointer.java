/*
 * Sends entrust requests and replies to the server, and reads replies from a master device while
 * an entrust is being approved. user_applyEntrust posts a new entrust and closes the screen once
 * the server accepts it. Approval first goes through the device: masterReadResponse parses each
 * device reply and sends further device commands through the event bus. Only when the safe-range
 * reply reports success does it call user_replyEntrustApply with status 2, which switches the
 * screen to its success layout instead of closing it. Every network call shows progress before
 * enqueueing and dismisses it in whichever Retrofit callback runs, reporting errors as toasts.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.ParentEntrustRequestEquipmentManagerFragment;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentEntrustRequestEquipmentManagerAppointer extends BaseAppointer<ParentEntrustRequestEquipmentManagerFragment> {

    public ParentEntrustRequestEquipmentManagerAppointer(ParentEntrustRequestEquipmentManagerFragment fragment) {
        super(fragment);
    }

    /**
     * 用户委托申请
     *
     * @param bean
     */
    public void user_applyEntrust(final MsgInfoBean bean) {
        view.showProgress();
        // The parameter map holds only strings, so numeric bean fields are appended to "" to turn
        // them into text; the token is read from the current account at call time.
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "otherUserId", bean.otherUserId + "",
                "equId", bean.equId + "",

                "authorizeType", bean.authorizeType + "",
                "startTime", bean.startTime,
                "endTime", bean.endTime
        );
        // enqueue returns at once and Retrofit calls back later, so the progress shown above stays
        // visible until one of the two callbacks dismisses it.
        ServiceUtil.createService(APIService.class).user_applyEntrust(mapParams).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                // isSuccessful checks only the HTTP status; any 2xx reply counts as accepted, and
                // the server's message is merely shown as a toast.
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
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

    /**
     * 委托回复 ，稍后设置安全范围发送设置安全范围指令
     *
     * @param userApplyId
     * @param staute
     * @param distance
     */
    public void user_replyEntrustApply(int userApplyId, final int staute, final int distance) {
        view.showProgress();
        Map<String, String> mapParams = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userApplyId", userApplyId + "",
                "staute", staute + "",
                "safeDistance", staute == 2 ? distance + "" : ""
        );
        ServiceUtil.createService(APIService.class).user_replyEntrustApply(mapParams).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.showToast(response.body().getMessage());
                // Status 2 keeps the screen open, switches it to the success layout and tells
                // other screens to reload the device binding list; any other status closes the
                // host activity.
                if (staute == 2) {
                    view.setLayoutForDelegateSuccess();
                    DispatchEventBusUtils.sendMsg_refresh_deviceBindingList();
                } else {
                    view.getActivity().finish();
                }

            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * DeviceUtil splits the raw reply into a type key and a content string, and the type selects
     * the step; if either part is empty, the reply is ignored and progress stays on screen.
     */
    public void masterReadResponse(String orderReply, MsgInfoBean bean, int distance) {
        String replyType = DeviceUtil.getOrderKey(orderReply);
        String replyContent = DeviceUtil.getOrderContent(orderReply);
        if (TextUtils.isEmpty(replyType) || TextUtils.isEmpty(replyContent)) {
            return;
        }

        if (replyType.equalsIgnoreCase("04")) {
            // 添加子机
            int code = Integer.parseInt(replyContent, 16);
            switch (code) {
                case 0:
                // Codes 0 and 1 both continue the flow: the next command joins a fixed prefix, the
                // eight-byte hex of the communication id, one byte for the distance and a fixed
                // suffix. It is sent over the event bus while progress stays shown.
                case 0x01:
                    DispatchEventBusUtils.sendMsg_masterDeviceOrder("ee0b01" + DeviceUtil.getEightByteToHex(bean.communication) + DeviceUtil.getOneByteToHex((short) distance) + "00ff");
                    break;
                case 0x02:
                    view.dismissProgress();
                    view.showToast("子机超过数量");
                    break;
                // Every other code ends the flow here by dismissing progress and showing a failure
                // toast.
                default:
                    view.dismissProgress();
                    view.showToast("子机通信ID添加失败");
                    break;
            }
        } else if (replyType.equalsIgnoreCase("01")) {
            // 设置安全范围
            int code = Integer.parseInt(replyContent.substring(replyContent.length() - 2), 16);
            switch (code) {
                case 0X00:
                    // Only this success code reports the approval to the server, using status 2
                    // and the same distance the device accepted.
                    user_replyEntrustApply(bean.userApplyId, 2, distance);
                    break;
                case 0x0e:
                    // 发送指令
                    DispatchEventBusUtils.sendMsg_masterDeviceOrder("ee0904" + DeviceUtil.getEightByteToHex(bean.communication) + "ff");
                    break;
                default:
                    view.dismissProgress();
                    view.showToast("安全报警距离设置失败");
                    break;
            }
        }
    }
}
