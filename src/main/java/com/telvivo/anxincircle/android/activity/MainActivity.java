/*
 * Entry screen offering login and register buttons, which on start checks whether a stored
 * session's user has finished filling in their profile. If a token is stored, user_hasPerfect asks
 * the server, showing a progress dialog while the request runs. It then routes either to the
 * profile input page or to scanning the user's BLE devices. Tearing the activity down also shuts
 * the BLE service and clears its device list.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.dialog.CProgressDialogUtils;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.Views;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation bar flags need API 19 or later, so older devices
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_main);


        Views.find(this, R.id.tv_login).setOnClickListener(this);
        Views.find(this, R.id.tv_register).setOnClickListener(this);
        // The third button is hidden, so its onClick branch only runs if something makes the view
        // visible again.
        Views.find(this, R.id.tv_other).setVisibility(View.GONE);

        // Runs on every creation. With no stored token it returns at once and the user stays on
        // the login and register choice.
        user_hasPerfect();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the intent the
        // activity was first created with.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Sends the BLE service close event and empties the service's device list before the
        // activity itself is torn down.
        DispatchEventBusUtils.sendBleServiceClose();

        BleEquipService.clearAllDevice();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_login:
                AppPageDispatch.beginLogin(this);
                break;
            case R.id.tv_register:
                AppPageDispatch.beginRegister(this);
                break;
            case R.id.tv_other:
                AppPageDispatch.beginMainTest(this);
                break;
        }
    }

    /**
     * 查询用户信息是否已完善
     */
    public void user_hasPerfect(){

        // TextUtils.isEmpty treats null and "" alike, so either means no session: no request is
        // sent and no dialog is shown.
        if(TextUtils.isEmpty(AccountUtil.getInstance().getToken()))
            return;

        showProgress();

        Map<String,String> params = Datas.paramsOf("token",AccountUtil.getInstance().getToken());
        Call<ApiResponseBody<HasPerfectBean>> call = ServiceUtil.createService(APIService.class).user_hasPerfect(params);
        call.enqueue(new Callback<ApiResponseBody<HasPerfectBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<HasPerfectBean>> call, Response<ApiResponseBody<HasPerfectBean>> response) {
                // Both callbacks dismiss the dialog before anything else, so every finished
                // request closes it.
                dismissProgress();
                // A non-2xx HTTP status shows the response's status message and stops here without
                // navigating anywhere.
                if(!response.isSuccessful()){
                    showToast(response.message());
                    return;
                }

                // Only a value of exactly 1 counts as complete. 0 or any other value opens the
                // profile input page with the argument "1".
                if(response.body().getResult().hasPerfect != 1) { //信息未完善

                    AppPageDispatch.beginParentInforInput(MainActivity.this, "1");

                }else{

                    AppPageDispatch.beginScanMineBleDeviceActivity(MainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<HasPerfectBean>> call, Throwable t) {
                dismissProgress();
                // Network or conversion failures land here and show the throwable's message.
                showToast(t.getMessage());
            }
        });

    }

    /**
     * 显示进度条
     */
    public void showProgress(){
        CProgressDialogUtils.showProgressDialog(this);
    }

    /**
     * 关闭进度条
     */
    public void dismissProgress(){
        CProgressDialogUtils.cancelProgressDialog();
    }

    /**
     * 显示toast
     * @param msg
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
