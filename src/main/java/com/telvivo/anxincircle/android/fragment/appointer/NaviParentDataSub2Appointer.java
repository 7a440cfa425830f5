/*
 * Requests a step-data fragment's device list, which days in a derived span have step data, step
 * data for a given time, and a single has-data check, then delivers each result to the fragment
 * held as view. Each method builds a parameter map that starts with the login token, enqueues an
 * asynchronous Retrofit call and returns immediately. The device-list and step-data calls close
 * the progress and loading indicators in both callbacks and show errors as toasts. Both has-data
 * queries only log errors. A null or empty device number makes isAll "1", which asks about all
 * devices.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.NaviParentDataSub2Fragment;
import com.telvivo.anxincircle.android.model.IsHaveDataBean;
import com.telvivo.anxincircle.android.model.NearStepDataBean;
import com.telvivo.anxincircle.android.model.OwerEquListBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.WorkweekUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NaviParentDataSub2Appointer extends BaseAppointer<NaviParentDataSub2Fragment> {
    public NaviParentDataSub2Appointer(NaviParentDataSub2Fragment view) {
        super(view);
    }

    //APP-查询设备信息
    public void user_findOwerEquList(int pageNum,int pageSize) {
        // pageNum and pageSize are sent as strings, so 1 and 10 become "1" and "10".
        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "pageNum",""+pageNum,"pageSize",""+pageSize);

        ServiceUtil.createService(APIService.class).user_findOwerEquList(params).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                // The indicators close before the status check, so an HTTP error cannot leave them
                // showing.
                view.dismissProgress();
                view.inVisibleLoading();
                // Only HTTP 2xx continues; any other status toasts the reason phrase and leaves
                // the device list as it was.
                if (!response.isSuccessful()){
                    view.showToast(response.message());
                    return;
                }

                view.setDataOwerEquList(response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<OwerEquListBean>> call, Throwable t) {
                view.dismissProgress();
                view.inVisibleLoading();
                // Network and conversion failures come here and show the throwable's message.
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 查询是否存在步数数据
     * @param communication 设备号，为空表示查询全部
     * @param time 查询时间
     */
    public void user_getIsHaveData(String communication,String time){
        // A null time returns before any request, and the fragment receives no callback.
        if(time==null) return;
        // allTime, not time, is what the server receives; WorkweekUtil derives it from time.
        String allTime = new WorkweekUtil().getAllTimeFor3Weeks(time);
        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "communication",communication
                ,"isAll",TextUtils.isEmpty(communication)?"1":"0"
                ,"allTime",allTime);

        ServiceUtil.createService(APIService.class).user_getIsHaveData(params).enqueue(new Callback<ApiResponseBody<IsHaveDataBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<IsHaveDataBean>> call, Response<ApiResponseBody<IsHaveDataBean>> response) {
                // Errors are only logged here, with no toast and no fragment callback.
                if (!response.isSuccessful()){
                    LogUtil.LogE(response.message());
                    return;
                }
                IsHaveDataBean result = response.body().getResult();
                // A null or empty list returns without calling the fragment, so its existing
                // markers stay as they are.
                if(result.isHaveData==null || result.isHaveData.size()==0){
                    return;
                }
                // Keys are the first ten characters of each entry's time, and values are
                // isHaveStep, an underscore and isStepAll, so flag 1 with isStepAll 0 gives "1_0".
                Map<String,String> data = new HashMap<String ,String>();
                for(IsHaveDataBean.IsHaveData isHave:result.isHaveData){
                    // Only entries whose step flag is exactly 1 are kept.
                    if(isHave.isHaveStep==1){
                        String timeNode = isHave.time;
                        // Times of ten characters or fewer are dropped, and entries that share
                        // their first ten characters overwrite each other, so the last one wins.
                        if(timeNode.length()>10)
                            data.put(timeNode.substring(0,10),isHave.isHaveStep+"_"+isHave.isStepAll);
                    }
                }

                // The fragment is called even when the filters removed every entry, and then it
                // receives an empty map.
                view.respIsHaveData(data);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<IsHaveDataBean>> call, Throwable t) {
                LogUtil.LogE(t.toString());
            }
        });
    }

    //APP-查询近期步数
    public void user_getNearStepData(String communication, String time) {
        // An empty or null time returns before showProgress, so no indicator is left open waiting
        // for a callback that never arrives.
        if(TextUtils.isEmpty(time))return;
        view.showProgress();
        // A null or "" device number yields "1"; any other value yields "0".
        String isAll = TextUtils.isEmpty(communication)?"1":"0";
        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "isAll",isAll,
                "time",time,
                "communication",communication);

        ServiceUtil.createService(APIService.class).user_getNearStepData(params).enqueue(new Callback<ApiResponseBody<NearStepDataBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<NearStepDataBean>> call, Response<ApiResponseBody<NearStepDataBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()){
                    view.showToast(response.message());
                    return;
                }

                // The requested time is handed back with the step result, so the fragment can tell
                // which query it answers.
                view.respNearStepData(time,response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<NearStepDataBean>> call, Throwable t) {
                view.dismissProgress();
                view.inVisibleLoading();
                // Transport failures close both indicators and then show the throwable's message.
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 查询是否存在步数数据
     * @param communication 设备号，为空表示查询全部
     * @param allTime 查询时间
     */
    public void user_getIsHaveData_single(String communication,String allTime){
        // allTime is sent as given, without the WorkweekUtil conversion that user_getIsHaveData
        // applies.
        if(allTime==null) return;

        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "communication",communication
                ,"isAll",TextUtils.isEmpty(communication)?"1":"0"
                ,"allTime",allTime);

        ServiceUtil.createService(APIService.class).user_getIsHaveData(params).enqueue(new Callback<ApiResponseBody<IsHaveDataBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<IsHaveDataBean>> call, Response<ApiResponseBody<IsHaveDataBean>> response) {
                if (!response.isSuccessful()){
                    LogUtil.LogE(response.message());
                    return;
                }
                IsHaveDataBean result = response.body().getResult();
                if(result.isHaveData==null || result.isHaveData.size()==0){
                    return;
                }
                // Only the first list entry counts: an isHaveStep of 1 reports true and any other
                // value reports false.
                IsHaveDataBean.IsHaveData isHave = result.isHaveData.get(0);
                view.respIsHaveDataSingle(isHave.isHaveStep==1);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<IsHaveDataBean>> call, Throwable t) {
                LogUtil.LogE(t.toString());
            }
        });
    }

}
