/*
 * Backs the push message list. user_findMsgList loads one page of messages, user_editMsg sends an
 * update for a single message by id, and user_delMsg deletes one message and tells the view which
 * row it was. All three send the token held by AccountUtil. The page loader shows no progress of
 * its own, but it still dismisses progress and hides the loading state in both callbacks. It
 * always ends with setListData, passing null when nothing was loaded.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.MessageListPushFragment;
import com.telvivo.anxincircle.android.model.MsgListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListPushAppointer extends BaseAppointer<MessageListPushFragment> {

    public MessageListPushAppointer(MessageListPushFragment view) {
        super(view);
    }

    public void user_findMsgList(int pageNum, int pageSize) {
        // pageNum and pageSize become decimal strings through concatenation, because the map holds
        // only strings; for example, page 3 with size 20 is sent as "3" and "20".
        final Map<String, String> prm = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "pageNum", "" + pageNum,
                "pageSize", "" + pageSize
        );
        ServiceUtil.createService(APIService.class).user_findMsgList(prm).enqueue(new Callback<ApiResponseBody<MsgListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<MsgListBean>> call, Response<ApiResponseBody<MsgListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    // On an error status null is passed rather than an empty list, so setListData
                    // must accept null.
                    view.setListData(null);
                    return;
                }
                MsgListBean result = response.body().getResult();
                view.setListData(result);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<MsgListBean>> call, Throwable t) {
                // The same null is passed on transport failure, so the view gets one result path
                // whatever goes wrong; here the list is set before progress is cleared, the
                // reverse of the order in onResponse.
                view.setListData(null);
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }


    public void user_editMsg(String msgID) {
        view.showProgress();
        final Map<String, String> prm = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "msgId", msgID
        );
        ServiceUtil.createService(APIService.class).user_editMsg(prm).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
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
     * position is captured as final so that the callback reports the index given at call time.
     */
    public void user_delMsg(final int position, final String msgId) {
        view.showProgress();
        final Map<String, String> prm = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "msgId", msgId
        );
        ServiceUtil.createService(APIService.class).user_delMsg(prm).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                // deleteMessageSuccess runs only after a 2xx reply, with the position passed in;
                // on an error status or a failure the view gets only a toast.
                view.deleteMessageSuccess(position);
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                view.dismissProgress();
                view.showToast(t.getMessage());
            }
        });
    }
}
