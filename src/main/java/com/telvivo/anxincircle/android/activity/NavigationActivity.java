/*
 * Home screen that hosts NavigationParentFragment and keeps Bluetooth usable while it is shown. On
 * create it registers a Bluetooth monitor and asks for location and window permissions. On each
 * resume it checks BLE support, prompts to enable Bluetooth when it is off, and starts the
 * push-token update. checkHardware, onActivityResult and onResume share mBtRefused so a refusal is
 * not met with an immediate repeat prompt. The class also makes server calls for new-message
 * status and safety reports, and on destroy it unregisters the monitor and shuts the BLE service.
 */
package com.telvivo.anxincircle.android.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.bluetooth.BluetoothMonitor;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.NavigationParentFragment;
import com.telvivo.anxincircle.android.model.CheckMsgBean;
import com.telvivo.anxincircle.android.push.PushManager;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationActivity extends BaseActivity {



    /**
     * Request codes that match onActivityResult and onRequestPermissionsResult to the calls that
     * started them; they only need to differ from each other.
     */
    private int RQ_ENABLE_BT = 0x01;
    private int RQ_PERM_LOCATION = 0x0A;
    /**
     * Set when the user refuses to enable Bluetooth, so the resume that follows does not ask again.
     */
    private boolean mBtRefused;


    /**
     * Null until getToolbarTitle creates the fragment; getFragment only returns this field.
     */
    private Fragment mFragment;

    private BluetoothMonitor mBluetoothMonitor;

    @Override
    protected Fragment getFragment() {
        return mFragment;
    }

    @Override
    protected String getToolbarTitle() {
        mFragment = NavigationParentFragment.newInstance();


        return "首页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBluetoothMonitor = new BluetoothMonitor(this);
        // Registered here and unregistered in onDestroy, so the monitor lives exactly as long as
        // the activity.
        mBluetoothMonitor.register();

        // The request is made on every creation, and its outcome arrives in
        // onRequestPermissionsResult.
        requestPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but the one right after a refusal, so while Bluetooth stays off
        // the enable request is shown again each time the page comes back later.
        if (!mBtRefused) checkHardware();
        mBtRefused = false;

        getToolbar().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1500);


        // Called on every resume, so the push update is attempted each time the page returns to
        // the foreground.
        PushManager.getInstance().startUpdateServer(this);
    }


    @Override
    protected void onDestroy() {
        if(mBluetoothMonitor != null)
            mBluetoothMonitor.unregister();

        // Same teardown as the entry screen: close the BLE service and clear its devices before
        // the activity goes.
        DispatchEventBusUtils.sendBleServiceClose();
        BleEquipService.clearAllDevice();
        super.onDestroy();
    }

    /**
     * 查看是否有新信息
     */
    public void checkMsg(){
        Map<String,String> params = Datas.paramsOf("token",AccountUtil.getInstance().getToken());
        Call<ApiResponseBody<CheckMsgBean>> call = ServiceUtil.createService(APIService.class).user_checkMsg(params);
        call.enqueue(new Callback<ApiResponseBody<CheckMsgBean>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<CheckMsgBean>> call, Response<ApiResponseBody<CheckMsgBean>> response) {
                if(!response.isSuccessful()){
                    showToast(response.message());
                    return;
                }

                // Only statue 1 means new messages. Any other value posts false, so listeners are
                // told there is nothing new rather than left with an older value.
                if(response.body().getResult().statue == 1){ //有新信息
                    DispatchEventBusUtils.sendMsg_message_new_status(true);
                }else{
                    DispatchEventBusUtils.sendMsg_message_new_status(false);
                }

            }

            // Failures are silent; no event is posted, so listeners keep the last status they
            // received.
            @Override
            public void onFailure(Call<ApiResponseBody<CheckMsgBean>> call, Throwable t) {

            }
        });
    }

    /**
     * 上报安全状态
     * @param communication 通信标识
     * @param isSafe 是否安全
     */
    public void user_reportSecurity(long communication, int isSafe){
        // Both numbers are sent as decimal strings, for example communication 12 and isSafe 0
        // become "12" and "0".
        Map<String,String> params = Datas.paramsOf("token",AccountUtil.getInstance().getToken(), "communication", ""+communication, "isSafe", ""+isSafe);
        Call<ApiResponseBody> call = ServiceUtil.createService(APIService.class).user_reportSecurity(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                if(!response.isSuccessful()){
                    showToast(response.message());
                    return;
                }

            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a refusal is reported. Bluetooth stays off, and checkHardware asks again on a later
        // resume, not the one that closing the prompt brings.
        if (requestCode == RQ_ENABLE_BT && resultCode != RESULT_OK) { // Bluetooth
            showToast("蓝牙开启请求被拒，请手动打开蓝牙");
            mBtRefused = true;
        }
    }

    private void checkHardware(){
        // Missing classic Bluetooth or BLE support shows the toast and closes the page. The return
        // skips the adapter lookup below.
        if (!DeviceUtil.checkSupportBT(this) || !DeviceUtil.checkSupportBLE(this)) {
            showToast("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙");
            finish();
            return;
        }

        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // This only launches the system prompt; the user's answer comes back through
            // onActivityResult with RQ_ENABLE_BT.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), RQ_ENABLE_BT);
        }
    }


    @Override
    public void onBackPressed() {

        // Sends the whole task to the background instead of finishing, so Back leaves this
        // activity alive and does not trigger onDestroy.
        moveTaskToBack(true);
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.DISABLE_KEYGUARD}, RQ_PERM_LOCATION);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RQ_PERM_LOCATION) {
            // Only the first result, coarse location, decides the warning. An empty array, as when
            // the request is interrupted, shows nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("授权失败,请到应用设置里开启权限，否则无法扫描蓝牙", Toast.LENGTH_LONG);
            }
        }
    }
}
