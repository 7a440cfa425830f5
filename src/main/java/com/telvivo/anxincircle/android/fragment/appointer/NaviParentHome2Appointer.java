/*
 * Sends the signed-in account's requests for the parent home screen and hands each outcome back to
 * the fragment held in the inherited view field. Each method that sends a request builds a string
 * map starting with the current token from AccountUtil, creates a fresh APIService and enqueues
 * the call. The method therefore returns at once, and the fragment hears back later from
 * onResponse or onFailure. Device lists reach the fragment through respMasterEqu or setListData,
 * and removals through clearOwerEquSuccess with the position captured at call time. The settings
 * edits only close progress or show a toast.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCheckNetListener;
import com.telvivo.anxincircle.android.fragment.NaviParentHome2Fragment;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.model.OwerEquBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NaviParentHome2Appointer extends BaseAppointer<NaviParentHome2Fragment> {

    public NaviParentHome2Appointer(NaviParentHome2Fragment baseView) {
        super(baseView);
    }

    /**
     * Always asks for page 1 with at most 30 entries from the same list endpoint as
     * user_findOwerEquList, without slaveCommIds. Progress is never shown here, only dismissed, so
     * any indicator must already have been shown by the caller.
     */
    public void user_findMasterEqu() {
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "pageNum", "1",
                "pageSize", "30"
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_findOwerEquList(params).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                // A non-2xx HTTP status only shows the status message, and respMasterEqu is not
                // called on this path, unlike the failure path below.
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                OwerEquListBean result = response.body().getResult();
                // A null list and an empty list are treated alike. With three entries, the first
                // goes out as the first argument and all three as the second.
                if (result.list == null || result.list.size() <= 0) {
                    //当前用户无控制设备者
                    view.respMasterEqu(null,null);
                } else {
                    view.respMasterEqu(result.list.get(0), result.list);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable throwable) {
                view.dismissProgress();
                // Transport failures report null,null before the toast, the same as having no
                // entries, but inVisibleLoading is not called here.
                view.respMasterEqu(null,null);
                view.showToast(throwable.getMessage());
            }
        });
    }

    /**
     * Pages through the list endpoint with the caller's pageNum and pageSize sent as decimal
     * strings, and slaveCommIds passed through unchanged. The reply's list goes straight to
     * setListData, so the view may receive null when the reply has no list.
     */
    public void user_findOwerEquList(int pageNum, int pageSize, String slaveCommIds) {
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "slaveCommIds",slaveCommIds,
                "pageNum", pageNum + "",
                "pageSize", pageSize + ""
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_findOwerEquList(params).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                OwerEquListBean result = response.body().getResult();
                view.setListData(result.list);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable throwable) {
                view.dismissProgress();
                // The view gets setListData both when the call fails and when it succeeds, but an
                // HTTP error status gets only the toast.
                view.setListData(null);
                view.showToast(throwable.getMessage());
            }
        });
    }

    /**
     * The reply body is never read, so success only closes the progress shown here, and errors
     * show a toast.
     */
    public void user_editMsg(String msgId) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "msgId", msgId
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_editMsg(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable throwable) {
                view.dismissProgress();
                view.showToast(throwable.getMessage());
            }
        });
    }

    /**
     * Uses the user_hasPerfect request as a yes/no probe: the listener gets false on an HTTP error
     * or transport failure and true on any 2xx status, without the body being read. listener may
     * be null.
     */
    public void checkNetCan(final OnCheckNetListener listener) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken()
        );

        APIService service = ServiceUtil.createService(APIService.class);
        service.user_hasPerfect(params).enqueue(new Callback<ApiResponseBody<HasPerfectBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<HasPerfectBean>> call, Response<ApiResponseBody<HasPerfectBean>> response) {
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    view.dismissProgress();
                    if (listener != null) {
                        listener.OnCheck(false);
                    }
                    return;
                }
                // This path does not dismiss the progress shown at the start, so the listener
                // hears true while it is still showing.
                if (listener != null) {
                    listener.OnCheck(true);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<HasPerfectBean>> call, Throwable throwable) {
                view.dismissProgress();
                view.showToast(throwable.getMessage());
                if (listener != null) {
                    listener.OnCheck(false);
                }
            }
        });
    }

    public void user_intoDistanceOverData(String userEquId, String indexId, int state) {

    }

    /**
     * position is not sent to the server. It is kept final so the callback can hand the same index
     * back to clearOwerEquSuccess once the removal succeeds.
     */
    public void user_clearOwerEqu(final int position, String userEquId, String communication ) {
        view.showProgress();
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId", userEquId,
                "communication",communication
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_clearOwerEqu(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
                view.clearOwerEquSuccess(position);
                view.showToast("已成功解绑");
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable throwable) {
                view.dismissProgress();
                view.showToast(throwable.getMessage());
            }
        });
    }

    /**
     * Sends item.userEquId and safeDistance as decimal strings with type fixed at 2. Progress is
     * not shown here, though every reply dismisses it.
     */
    public void setSafeDistance(final OwerEquBean item,int safeDistance) {
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId",item.userEquId+"",
                "safeDistance",safeDistance+"",
                "type","2"
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_editOwerEqu(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    view.showToast(response.message());
                    return;
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable throwable) {
                view.dismissProgress();
                view.showToast(throwable.getMessage());
            }
        });
    }

    /**
     * Sends the same request as the OwerEquBean overload but takes the id directly. HTTP errors
     * and transport failures pass silently, with no toast.
     */
    public void setSafeDistance(int userEquId,int safeDistance) {
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId",userEquId+"",
                "safeDistance",safeDistance+"",
                "type","2"
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_editOwerEqu(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    return;
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable throwable) {
                view.dismissProgress();
            }
        });
    }

    /**
     * Writes isRealTime through the same edit endpoint, again with type 2. true is sent as 1 and
     * false as 2, so disabling sends isRealTime=2, and errors only dismiss progress.
     */
    public void setDistanceEnable(final OwerEquBean item,boolean status) {
        Map<String, String> params = Datas.paramsOf(
                "token", AccountUtil.getInstance().getToken(),
                "userEquId",item.userEquId+"",
                "isRealTime",status?"1":"2",
                "type","2"
        );
        APIService service = ServiceUtil.createService(APIService.class);
        service.user_editOwerEqu(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                view.dismissProgress();
                if (!response.isSuccessful()) {
                    return;
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable throwable) {
                view.dismissProgress();
            }
        });
    }
}
