/*
 * Fetches a data fragment's device list, which days have distance data, and one day's distance
 * figures, and hands each result back to the fragment held as view. Every method builds a
 * parameter map that starts with the current login token, enqueues an asynchronous Retrofit call
 * and returns at once, so the fragment learns the outcome only through the callbacks. The
 * device-list and distance calls close the fragment's progress and loading indicators in both
 * callbacks and show errors as toasts. The has-data queries only log errors and never show
 * anything to the user. When no device number is given, isAll is "1", which asks the server about
 * all devices.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.NaviParentDataSub12Fragment;
import com.telvivo.anxincircle.android.model.DistanceDataBean;
import com.telvivo.anxincircle.android.model.IsHaveDataBean;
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

public class NaviParentDataSub12Appointer extends BaseAppointer<NaviParentDataSub12Fragment> {
    public NaviParentDataSub12Appointer(NaviParentDataSub12Fragment view) {
        super(view);
    }

    //APP-查询设备信息
    public void user_findOwerEquList(int pageNum,int pageSize) {
        // Paging values are sent as decimal strings, so pageNum 1 and pageSize 20 become "1" and
        // "20".
        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "pageNum",""+pageNum,"pageSize",""+pageSize);

        ServiceUtil.createService(APIService.class).user_findOwerEquList(params).enqueue(new Callback<ApiResponseBody<OwerEquListBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<OwerEquListBean>> call, Response<ApiResponseBody<OwerEquListBean>> response) {
                // The indicators close before the status check, so they never stay visible after
                // an HTTP error.
                view.dismissProgress();
                view.inVisibleLoading();
                // isSuccessful is true only for HTTP 2xx; any other status shows the server's
                // reason phrase as a toast and leaves the fragment's list untouched.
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
                // Network and conversion failures arrive here instead of onResponse, and the
                // throwable's message is shown as it is.
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 查询是否存在距离数据
     * @param communication 设备号，为空表示查询全部
     * @param time 查询时间
     */
    public void initHaveData(String communication,String time){
        // A null time returns before any request, so the fragment gets no callback at all.
        if(time==null) return;
        // The server receives allTime, which WorkweekUtil derives from time, rather than time
        // itself.
        String allTime = new WorkweekUtil().getAllTimeFor3Weeks(time);
        // TextUtils.isEmpty treats null and "" alike, so either one makes isAll "1"; a device
        // number such as "A1" gives "0".
        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "communication",communication
                ,"isAll",TextUtils.isEmpty(communication)?"1":"0"
                ,"allTime",allTime);

        ServiceUtil.createService(APIService.class).user_getIsHaveData(params).enqueue(new Callback<ApiResponseBody<IsHaveDataBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<IsHaveDataBean>> call, Response<ApiResponseBody<IsHaveDataBean>> response) {
                // Errors from this query are only logged: the fragment gets no callback and no
                // toast.
                if (!response.isSuccessful()){
                    LogUtil.LogE(response.message());
                    return;
                }
                IsHaveDataBean result = response.body().getResult();
                // With a null or empty list the fragment is not called, so it keeps whatever
                // markers it already had.
                if(result.isHaveData==null || result.isHaveData.size()==0){
                    return;
                }
                // Each key is the first ten characters of an entry's time, and each value joins
                // the flag and isDistanceAll with an underscore, so an entry with isHaveDistance 1
                // and isDistanceAll 0 maps to "1_0".
                Map<String,String> data = new HashMap<String ,String>();
                for(IsHaveDataBean.IsHaveData isHave:result.isHaveData){
                    // Entries whose flag is anything other than 1 are left out, so the map holds
                    // only days that have distance data.
                    if(isHave.isHaveDistance==1){
                        String timeNode = isHave.time;
                        // Times of ten characters or fewer are skipped, and entries that share
                        // their first ten characters collapse into one key, with the later entry
                        // winning.
                        if(timeNode.length()>10)
                            data.put(timeNode.substring(0,10),isHave.isHaveDistance+"_"+isHave.isDistanceAll);
                    }
                }

                // If no entry passed the filters, the map is empty and the fragment is still
                // called with it.
                view.respIsHaveData(data);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<IsHaveDataBean>> call, Throwable t) {
                LogUtil.LogE(t.toString());
            }
        });
    }

    /**
     * 查询是否存在距离数据
     * @param communication 设备号，为空表示查询全部
     * @param time 查询时间
     */
    public void user_getIsHaveData(String communication,String time){
        if(time==null) return;
        // This method takes the same steps as initHaveData: a null time aborts, allTime is derived
        // from time, and the response becomes a map of days that have distance data.
        String allTime = new WorkweekUtil().getAllTimeFor3Weeks(time);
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
                Map<String,String> data = new HashMap<String ,String>();
                for(IsHaveDataBean.IsHaveData isHave:result.isHaveData){
                    if(isHave.isHaveDistance==1){
                        String timeNode = isHave.time;
                        if(timeNode.length()>10)
                            data.put(timeNode.substring(0,10),isHave.isHaveDistance+"_"+isHave.isDistanceAll);
                    }
                }

                view.respIsHaveData(data);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<IsHaveDataBean>> call, Throwable t) {
                LogUtil.LogE(t.toString());
            }
        });
    }

    //APP-查询单天距离
    public void user_getDistanceData(String communication,String time) {
        // The progress indicator is shown before the request and closed in both callbacks; time is
        // sent to the server unchanged.
        view.showProgress();
        String isAll = TextUtils.isEmpty(communication)?"1":"0";
        Map<String, String> params = Datas.paramsOf("token", AccountUtil.getInstance().getToken(),
                "isAll",isAll,
                "time",time,
                "communication",communication);

        ServiceUtil.createService(APIService.class).user_getDistanceData(params).enqueue(new Callback<ApiResponseBody<DistanceDataBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<DistanceDataBean>> call, Response<ApiResponseBody<DistanceDataBean>> response) {
                view.dismissProgress();
                view.inVisibleLoading();
                if (!response.isSuccessful()){
                    view.showToast(response.message());
                    return;
                }

                // The requested time is captured from the method parameter and passed back with
                // the result, so the fragment can tell which day the data belongs to.
                view.respDistanceData(time,response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<DistanceDataBean>> call, Throwable t) {
                view.dismissProgress();
                view.inVisibleLoading();
                view.showToast(t.getMessage());
            }
        });
    }

    /**
     * 查询是否存在距离数据
     * @param communication 设备号，为空表示查询全部
     * @param allTime 查询时间
     */
    public void user_getIsHaveData_single(String communication,String allTime){
        // Unlike initHaveData, allTime is sent exactly as given, without going through
        // WorkweekUtil.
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
                // Only the first entry of the list is read: an isHaveDistance of 1 becomes true
                // and any other value becomes false.
                IsHaveDataBean.IsHaveData isHave = result.isHaveData.get(0);
                view.respIsHaveDataSingle(isHave.isHaveDistance==1);
            }

            @Override
            public void onFailure(Call<ApiResponseBody<IsHaveDataBean>> call, Throwable t) {
                LogUtil.LogE(t.toString());
            }
        });
    }

}
